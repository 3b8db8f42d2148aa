/*
 * Collects a user's real name, identity type, identity number and agreement consent, and submits
 * them through RealNameApi.registerRealName with a UiListener callback. The callback fills the
 * shared result-dialog widgets inflated in initView and shows that dialog. The outcome goes back
 * to RealNameApi.notifyRegisterRealName through the success or failure helper, fired by the back
 * button, the back key, or the result dialog's close and confirm buttons. mHasSuccRegisterRealName
 * is written by the callback and read by those handlers. initView must run first, because every
 * listener uses the views it binds.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameResponse;

public class RegisterRealNameActivity extends Activity
{

	/**
	 * The only selection type showSelectDialog fills; any other value leaves the list empty and
	 * the title id at 0.
	 */
	private static final int SELECT_TYPE_IDENTITY_TYPE = 1;

	/**
	 * Tag values stored on mConfirm; the click handler treats this value as "report success and
	 * close" and any other tag, or none, as "just hide the result dialog".
	 */
	private static final int DIALOG_CONFIRM_TYPE_LOGIN = 1;

	private static final int DIALOG_CONFIRM_TYPE_TRY_AGAIN = 2;

	/**
	 * Inflated once in initView and reused as the content of mResultDialog on every result, so its
	 * child views are rewritten for each response.
	 */
	private View dialogView;

	private ProgressDialog mProgressDialog;

	/**
	 * Created on the first response and reused afterwards; handlers only hide it, and onDestroy
	 * dismisses it.
	 */
	private Dialog mResultDialog;

	private WebView webView;

	/**
	 * Built on the first agreement request together with webView and webDialogView, then shown and
	 * hidden repeatedly.
	 */
	private Dialog mWebDialog;

	private View webDialogView;

	/**
	 * Zero-based position picked in the identity-type list, sent as cert_type and used as the
	 * preselected item; it starts at 0, so choosing the third entry sends "2".
	 */
	private int mIdentityTypeIndex;

	private TextView mDes1;

	/**
	 * Widgets inside dialogView; UiListener sets their image, texts, visibility and the confirm
	 * tag again on each response.
	 */
	private View mDialogViewClose;
	private View mTipsQQ;
	private ImageView mImgTips;
	private TextView mTips;
	private TextView mTipsDes;
	private Button mConfirm;

	/**
	 * 标识本次实名结果是否为：结果成功
	 * 默认值为结果失败
	 */
	private boolean mHasSuccRegisterRealName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.d("YSDK_RealName", "onCreate");
		// The layout must be set before initView, since every findViewById there reads from it.
		setContentView(Res.layout("com_tencent_ysdk_real_name_main"));

		try
		{
			// Any exception while binding views is printed and the activity stays open.
			initView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		Logger.d("YSDK_RealName", "initView");
		ePlatform plat = RealNameApi.getInstance().getUserLoginPlatform();
		// Stays empty when the login platform is neither of the two handled values, so the
		// description gets an empty first argument.
		String platName = "";
		if (plat == ePlatform.QQ)
		{
			platName = getResources().getString(Res.string("com_tencent_ysdk_real_name_des1_qq_str"));
		}
		else if (plat == ePlatform.WX)
		{
			platName = getResources().getString(Res.string("com_tencent_ysdk_real_name_des1_wx_str"));
		}

		Logger.d("YSDK_RealName", "platName:" + platName);
		// The nickname is wrapped in a font tag colored from the title color resource, with spaces
		// on both sides, so Html.fromHtml can render it highlighted.
		String nickName = "<font color='" + getResources().getColor(Res.color("com_tencent_ysdk_real_name_title_color"))
				+ "'> " + RealNameApi.getInstance().getUserNickname() + " </font>";
		mDes1 = findViewById(Res.id("com_tencent_ysdk_real_name_act_des1"));
		// The layout text of mDes1 acts as a format template: its two placeholders receive the
		// platform name and the HTML nickname, in that order.
		mDes1.setText(Html.fromHtml(String.format(mDes1.getText().toString(), platName, nickName)));

		// Inflated without a parent so it can later be handed to a Dialog as its content view.
		dialogView = LayoutInflater.from(this).inflate(Res.layout("com_tencent_ysdk_real_name_dialog"), null);
		mDialogViewClose = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_close"));
		mDialogViewClose.setOnClickListener(mOnClickListener);
		mTipsQQ = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips_qq"));
		mTipsQQ.setOnClickListener(mOnClickListener);
		mImgTips = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_img_tips"));
		mTips = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips"));
		mTipsDes = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_tips_des"));
		mConfirm = dialogView.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm"));
		mConfirm.setOnClickListener(mOnClickListener);

		// These fields are declared further down; the two text watchers switch each field's marker
		// icon while the user types.
		mName = findViewById(Res.id("com_tencent_ysdk_real_name_act_name"));
		mName.addTextChangedListener(mNameTextWatcher);
		mNameMust = findViewById(Res.id("com_tencent_ysdk_real_name_act_name_must"));
		mIdentityType = findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type"));
		mIdentityType.setOnClickListener(mOnClickListener);
		mIdentityTypeMust = findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type_must"));
		mIdentityNum = findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num"));
		mIdentityNum.addTextChangedListener(mIdentityNumTextWatcher);
		mIdentityNumMust = findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num_must"));
		mCheckBox = findViewById(Res.id("com_tencent_ysdk_real_name_agreement_check_box"));
		mAgreement = findViewById(Res.id("com_tencent_ysdk_real_name_act_agreement"));
		mAgreement.setOnClickListener(mOnClickListener);
		mBackBtn = findViewById(Res.id("com_tencent_ysdk_real_name_act_back"));
		mBackBtn.setOnClickListener(mOnClickListener);
		mCommitBtn = findViewById(Res.id("com_tencent_ysdk_real_name_act_commit"));
		mCommitBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * Reports success to RealNameApi with ret 0 and flag 0.
	 */
	private void notifyRegisterRealNameResultSucc()
	{
		BaseRet ret = new BaseRet();
		ret.ret = 0;
		ret.flag = 0;
		ret.msg = "user register real name succ ";
		RealNameApi.getInstance().notifyRegisterRealName(ret);
	}

	/**
	 * Reports that the user left without success, with ret 1 and flag 3101.
	 */
	private void notifyRegisterRealNameResultFailed()
	{
		BaseRet ret = new BaseRet();
		ret.ret = 1;
		ret.flag = 3101;
		ret.msg = "user cancle register real name";
		RealNameApi.getInstance().notifyRegisterRealName(ret);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dialogs that were only hidden elsewhere are still attached to this activity, so each one
		// that exists is dismissed here.
		if (mWebDialog != null)
		{
			mWebDialog.dismiss();
		}
		if (mResultDialog != null)
		{
			mResultDialog.dismiss();
		}

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Each call dismisses the previous progress dialog, creates a new one and stores it in
	 * mProgressDialog.
	 */
	private void showProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this, null, getResources().getString(
				Res.string("com_tencent_ysdk_real_name_commit_progress_msg")));

		// The back key only hides the spinner; the request keeps running and UiListener calls
		// hideProgress again when it answers. Returning false leaves the key to the dialog's own
		// handling.
		mProgressDialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					mProgressDialog.hide();
				}
				return false;
			}
		});
	}

	/**
	 * Hides without dismissing; the instance stays in mProgressDialog until the next showProgress
	 * or onDestroy dismisses it.
	 */
	private void hideProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.hide();
		}

	}

	/**
	 * One listener serves every clickable view. It dispatches on the view id, which is looked up
	 * at run time through Res.id, so an if-chain is used instead of a switch.
	 */
	private OnClickListener mOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_back"))
			{
				// The outcome is reported before the activity closes, so the caller always gets an
				// answer when the user backs out.
				goBack();
				finish();
			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_commit"))
			{
				Logger.d("commitNameAuth");
				commitNameAuth();
			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_agreement"))
			{
				Logger.d("showUserAgreement");
				showUserAgreement();
			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_webview_dialog_close"))
			{
				Logger.d("hideUserAgreement");
				hideUserAgreement();

			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_webview_dialog_close"))
			{
				Logger.d("hideUserAgreement");
				hideUserAgreement();

			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_identity_type"))
			{
				showSelectDialog(SELECT_TYPE_IDENTITY_TYPE);
			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_tips_qq"))
			{

			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_close"))
			{
				// After success, closing the dialog reports success and ends the activity; after
				// failure it only hides the dialog so the user can edit and submit again.
				if (mResultDialog != null)
				{
					mResultDialog.hide();
				}
				if (mHasSuccRegisterRealName == true)
				{
					notifyRegisterRealNameResultSucc();
					finish();
				}
			}
			else if (v.getId() == Res.id("com_tencent_ysdk_real_name_dialog_confirm"))
			{
				// Only the success branch of UiListener sets this tag; setTag boxed the int, hence
				// the Integer cast.
				if (v.getTag() != null && (Integer) v.getTag() == DIALOG_CONFIRM_TYPE_LOGIN)
				{
					notifyRegisterRealNameResultSucc();
					finish();
				}
				else
				{
					if (mResultDialog != null)
					{
						mResultDialog.hide();
					}
				}
			}
		}
	};

	/**
	 * The four checks use short-circuit &&, so only the first failing field updates its marker and
	 * shows a toast. For example, an empty name with an unchecked box shows only the name tip.
	 */
	private void commitNameAuth()
	{
		Logger.d("commitNameAuth");

		if (checkNameUserInput(true) == true && checkIdentityTypeUserInput(true) == true
				&& checkIdentityNumUserInput(true) == true && checkAgreementUserInput(true) == true)
		{
			showProgress();
			Logger.d("check result is ok");
			RegisterRealNameRequestPara para = new RegisterRealNameRequestPara();
			// Values are trimmed before sending; a null editable is sent as an empty string.
			if (mName.getEditableText() != null)
			{
				para.real_name = mName.getEditableText().toString().trim();
			}
			else
			{
				para.real_name = "";
			}
			// The list position goes as a decimal string, for example index 1 becomes "1".
			para.cert_type = String.valueOf(mIdentityTypeIndex);
			if (mIdentityNum.getEditableText() != null)
			{
				para.cert_id = mIdentityNum.getEditableText().toString().trim();
			}
			else
			{
				para.cert_id = "";
			}

			// A fresh listener is made for each submission; each one drives the same shared dialog
			// widgets.
			UiListener listener = new UiListener();
			RealNameApi.getInstance().registerRealName(para, listener);
		}
	}

	/**
	 * Handles one registration answer: it hides the spinner, sets the result widgets for success
	 * or failure, records the outcome flag and shows the result dialog.
	 */
	private class UiListener implements RealNameInnerListener
	{
		@Override
		public void OnRegisterRealNameNotify(BaseRet ret)
		{
			hideProgress();
			// The user has already left the screen, and its outcome was reported then.
			if (isFinishing())
			{
				return;
			}

			if (ret.ret == 0)
			{
				// 实名认证成功
				mHasSuccRegisterRealName = true;
				mImgTips.setImageResource(Res.drawable("com_tencent_ysdk_real_name_success"));
				String tips = getResources().getString(Res.string("com_tencent_ysdk_real_name_success"));
				mTips.setText(tips);
				String tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_success_des"));
				mTipsDes.setText(tipsDes);
				mTipsQQ.setVisibility(View.GONE);
				String ok = getResources().getString(Res.string("com_tencent_ysdk_real_name_login"));
				mConfirm.setText(ok);
				// With this tag, pressing confirm reports success and closes the activity.
				mConfirm.setTag(DIALOG_CONFIRM_TYPE_LOGIN);
			}
			else
			{
				// 实名认证失败
				mHasSuccRegisterRealName = false;

				mImgTips.setImageResource(Res.drawable("com_tencent_ysdk_real_name_warning"));
				String tips = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail"));
				mTips.setText(tips);

				// 未知错误码时沿用失败标题
				String tipsDes = tips;
				// Known failure flags pick a specific message; any other flag keeps the failure
				// title as the description.
				switch (ret.flag)
				{
				case RegisterRealNameResponse.REG_ALREADY:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_reg_already"));
					break;
				case RegisterRealNameResponse.CERT_BIND_COUNT_LIMIT:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_count_limit"));
					break;
				case RegisterRealNameResponse.INVALID_ID_CARD:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_id"));
					break;
				case RegisterRealNameResponse.INVALID_BIRTH:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_birth"));
					break;
				case RegisterRealNameResponse.INVALID_CN_NAME:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_name"));
					break;
				case RegisterRealNameResponse.INVALID_PARA:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_invalid_para"));
					break;
				case 100105:
					tipsDes = getResources().getString(Res.string("com_tencent_ysdk_real_name_fail_server_error"));
					break;
				default:
					break;
				}
				// The chosen text is used as a format string with the flag as its argument, so a
				// message with a placeholder can show the code. Messages without a placeholder are
				// unchanged, because String.format ignores extra arguments.
				mTipsDes.setText(String.format(tipsDes, ret.flag));

				// The extra tips view is shown only on failure and hidden on success.
				mTipsQQ.setVisibility(View.VISIBLE);
				String ok = getResources().getString(Res.string("com_tencent_ysdk_real_name_tryagain"));
				mConfirm.setText(ok);
				mConfirm.setTag(DIALOG_CONFIRM_TYPE_TRY_AGAIN);
			}

			if (mResultDialog == null)
			{
				mResultDialog = new Dialog(RegisterRealNameActivity.this, Res.style("com_tencent_ysdk_dialog_theme"));
				mResultDialog.setContentView(dialogView);
				// Not cancelable, so the back key cannot close it; the user must press close or
				// confirm.
				mResultDialog.setCancelable(false);
			}

			mResultDialog.show();
		}
	}

	private void showUserAgreement()
	{

		// The web dialog and its WebView are built once; later calls reuse them.
		if (mWebDialog == null)
		{
			webDialogView = LayoutInflater.from(this).inflate(Res.layout("com_tencent_ysdk_real_name_webview_dialog"),
					null);
			View closeView = webDialogView.findViewById(Res.id("com_tencent_ysdk_real_name_webview_dialog_close"));
			closeView.setOnClickListener(mOnClickListener);
			webView = webDialogView.findViewById(Res.id("com_tencent_ysdk_real_name_webview_dialog_webview"));

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			// The WebView fills the width and is 200 pixels shorter than the screen; on a
			// 1920-pixel-high display it is 1720 pixels tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					metrics.heightPixels - 200);

			webView.setLayoutParams(params);
			// removeJavascriptInterface exists only from API level 11, hence the version guard;
			// any failure is printed and the dialog is still built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				try
				{
					// 移除系统默认注入的 JavaScript 接口
					webView.removeJavascriptInterface("searchBoxJavaBridge_");
					webView.removeJavascriptInterface("accessibility");
					webView.removeJavascriptInterface("accessibilityTraversal");
				}
				catch (Throwable tr)
				{
					tr.printStackTrace();
				}
			}

			mWebDialog = new Dialog(this, Res.style("com_tencent_ysdk_dialog_theme"));
			mWebDialog.setContentView(webDialogView);
			mWebDialog.setCancelable(false);

		}

		if (webView != null)
		{
			// The agreement page is reloaded from the resource URL each time the dialog opens.
			webView.loadUrl(getResources().getString(Res.string("com_tencent_ysdk_real_name_agreement_url")));
		}

		mWebDialog.show();
	}

	private void hideUserAgreement()
	{
		if (mWebDialog != null)
		{
			// Hidden rather than dismissed so showUserAgreement can show the same dialog again.
			mWebDialog.hide();
		}
	}

	/**
	 * Form views bound in initView and used by the validation checks and the text watchers.
	 */
	private View mBackBtn;
	private View mCommitBtn;
	private ImageView mNameMust;
	private EditText mName;
	private TextView mIdentityType;
	private ImageView mIdentityTypeMust;
	private EditText mIdentityNum;
	private ImageView mIdentityNumMust;
	private CheckBox mCheckBox;
	private TextView mAgreement;

	/**
	 * Builds a single-choice list for the given selection type, preselects the current index and
	 * writes the chosen entry back to the form.
	 */
	private void showSelectDialog(int type)
	{
		Logger.d("showSelectDialog:" + type);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		int checkedItem = 0;
		int titleResId = 0;

		TextView showInfo = null;
		String[] strs = null;
		switch (type)
		{
		case SELECT_TYPE_IDENTITY_TYPE:
			// Refreshes the marker without a toast, so an empty type field shows the required icon
			// while the list is open.
			checkIdentityTypeUserInput(false);
			showInfo = mIdentityType;
			strs = getResources().getStringArray(Res.array("com_tencent_ysdk_identity_type_str_arr"));
			checkedItem = mIdentityTypeIndex;
			titleResId = Res.string("com_tencent_ysdk_real_name_identity_type");
			break;
		default:
			break;
		}

		final int selectType = type;
		final TextView paraView = showInfo;
		final String[] items = strs;
		// On a pick, which indexes into items. The entry text is shown in the form, the index is
		// stored, the marker flips to correct, and the list closes.
		builder.setSingleChoiceItems(strs, checkedItem, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					if (paraView != null)
					{
						paraView.setText(items[which]);
						Logger.d("which:" + which + ";conent:" + items[which]);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (selectType == SELECT_TYPE_IDENTITY_TYPE)
				{
					mIdentityTypeIndex = which;
					checkIdentityTypeUserInput(false);
				}
				dialog.dismiss();
			}
		});

		try
		{
			// For an unhandled type titleResId stays 0, getString throws, the exception is caught,
			// and the dialog appears without a title.
			String tips = getResources().getString(titleResId);
			Logger.d("tips", tips);
			builder.setTitle(tips);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		builder.create().show();
	}

	/**
	 * Checks the raw, untrimmed name text. A non-empty name sets the correct icon and returns
	 * true; otherwise the required icon is set, plus a toast when showTips is true.
	 */
	private boolean checkNameUserInput(boolean showTips)
	{
		Logger.d("checkNameUserInput");
		String text = mName.getEditableText() != null ? mName.getEditableText().toString() : "";
		if (!YSDKTextUtils.ckIsEmpty(text))
		{
			mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_correct"));
			mNameMust.setVisibility(View.VISIBLE);
			return true;
		}

		mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
		mNameMust.setVisibility(View.VISIBLE);
		if (showTips == true)
		{
			showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_name_must"));
		}

		return false;
	}

	/**
	 * The type field gets text only from the selection dialog, so it is empty until the user picks
	 * an entry.
	 */
	private boolean checkIdentityTypeUserInput(boolean showTips)
	{
		Logger.d("checkIdentityTypeUserInput");
		String text = mIdentityType.getText() != null ? mIdentityType.getText().toString() : "";
		if (!YSDKTextUtils.ckIsEmpty(text))
		{
			mIdentityTypeMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_correct"));
			mIdentityTypeMust.setVisibility(View.VISIBLE);
			return true;
		}

		mIdentityTypeMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
		mIdentityTypeMust.setVisibility(View.VISIBLE);

		if (showTips == true)
		{
			showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_identity_type_must"));
		}

		return false;
	}

	private boolean checkIdentityNumUserInput(boolean showTips)
	{
		Logger.d("checkIdentityNumUserInput");
		String text = mIdentityNum.getEditableText() != null ? mIdentityNum.getEditableText().toString() : "";
		if (!YSDKTextUtils.ckIsEmpty(text))
		{
			mIdentityNumMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_correct"));
			mIdentityNumMust.setVisibility(View.VISIBLE);
			return true;
		}

		mIdentityNumMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
		mIdentityNumMust.setVisibility(View.VISIBLE);

		if (showTips == true)
		{
			showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_act_identity_num_must"));
		}
		return false;
	}

	/**
	 * The agreement check has no marker icon; a toast is its only feedback.
	 */
	private boolean checkAgreementUserInput(boolean showTips)
	{
		Logger.d("checkAgreementUserInput");
		if (mCheckBox.isChecked())
			return true;
		if (showTips == true)
		{
			showCheckInfoByItemId(Res.id("com_tencent_ysdk_real_name_agreement_check_box"));
		}
		return false;
	}

	/**
	 * Maps one of the four marker or checkbox ids to its tip string and shows it as a short toast;
	 * callers pass only those four ids.
	 */
	private void showCheckInfoByItemId(int resId)
	{
		Logger.d("redId:" + resId);
		int tipsResId = -1;
		if (Res.id("com_tencent_ysdk_real_name_agreement_check_box") == resId)
		{
			tipsResId = Res.string("com_tencent_ysdk_real_name_agreement_tips");
		}
		else if (Res.id("com_tencent_ysdk_real_name_act_name_must") == resId)
		{
			tipsResId = Res.string("com_tencent_ysdk_real_name_name");
		}
		else if (Res.id("com_tencent_ysdk_real_name_act_identity_type_must") == resId)
		{
			tipsResId = Res.string("com_tencent_ysdk_real_name_identity_type");
		}
		else if (Res.id("com_tencent_ysdk_real_name_act_identity_num_must") == resId)
		{
			tipsResId = Res.string("com_tencent_ysdk_real_name_identity_num");
		}
		String tipsInfo = getResources().getString(tipsResId);
		Toast.makeText(getApplicationContext(), tipsInfo, Toast.LENGTH_SHORT).show();
	}

	private void goBack()
	{
		// The flag decides which outcome is reported; it is true only after a successful server
		// answer.
		if (!mHasSuccRegisterRealName)
		{
			notifyRegisterRealNameResultFailed();
		}
		else
		{
			notifyRegisterRealNameResultSucc();
			Logger.d("mHasSuccRegisterRealName is true");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The outcome is reported here, and the super call then runs the default back
			// handling, which closes the activity.
			goBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Returning false leaves the menu key unconsumed and skips the super call.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the identity-number marker in step with the text: an empty field shows the required
	 * icon, and a non-empty one shows a delete icon that clears the field when tapped.
	 */
	private TextWatcher mIdentityNumTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String text = s.toString();
			if (YSDKTextUtils.ckIsEmpty(text))
			{
				if (mIdentityNumMust != null)
				{
					mIdentityNumMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (mIdentityNumMust != null)
				{
					mIdentityNumMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_del"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
					// The click listener is set again on every change; each new one replaces the
					// previous one.
					mIdentityNumMust.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Clearing the text fires the watcher again, which sets the marker
							// back to the required icon.
							mIdentityNum.setText("");
						}
					});
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			String text = s.toString();
			// beforeTextChanged sees the old text, so the required icon is set again just before
			// the first character of an empty field arrives.
			if (YSDKTextUtils.ckIsEmpty(text))
			{
				if (mIdentityNumMust != null)
				{
					mIdentityNumMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Same marker logic as the identity-number watcher, applied to the name field and its marker.
	 */
	private TextWatcher mNameTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String text = s.toString();
			if (YSDKTextUtils.ckIsEmpty(text))
			{
				if (mNameMust != null)
				{
					mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (mNameMust != null)
				{
					mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_del"));
					mNameMust.setVisibility(View.VISIBLE);
					mNameMust.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							mName.setText("");
						}
					});
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			String text = s.toString();
			if (YSDKTextUtils.ckIsEmpty(text))
			{
				if (mNameMust != null)
				{
					mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Sets the required icon again once the change is applied and the name is empty.
			String text = s.toString();
			if (YSDKTextUtils.ckIsEmpty(text))
			{
				if (mNameMust != null)
				{
					mNameMust.setImageResource(Res.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
