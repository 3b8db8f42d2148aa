/*
 * Sends a byte payload by HTTP POST to the server URL from ServerConfig and reports the outcome to
 * the owning PostHttpRequest through onResponse, along with a status code. The task runs as a
 * Callable, and call simply delegates to post. The open connection lives in the owner's connection
 * field, not a local, and the finally block disconnects and nulls it. Each path hands back the
 * same PostHttpRequest.RESULT, so callers learn the outcome only from onResponse.
 */
package com.tencent.tmassistantbase.network;

import android.text.TextUtils;

import com.tencent.tmassistantbase.common.ServerConfig;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.NetworkUtil;
import com.tencent.tmassistantbase.util.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

class PostRequestTask implements Callable
{
  /**
   * Shared with the request object: its connection field is written and cleared here, and its
   * onResponse receives every result.
   */
  final PostHttpRequest owner;
  /**
   * Sent as the request body and also passed back unchanged to onResponse, so the owner can match
   * a result to its request.
   */
  final byte[] payload;

  PostRequestTask(PostHttpRequest owner, byte[] payload)
  {
    this.owner = owner;
    this.payload = payload;
  }

  public Integer post()
  {
    OutputStream out = null;
    InputStream in = null;
    try
    {
      URL url = new URL(ServerConfig.getInstance().getServerUrl());
      LogUtil.debug("PostHttpRequest", "jxlhPush serverUrl=" + url);
      String apnName = NetworkUtil.getApnName();
      // WAP access points have to go through the carrier's HTTP proxy
      if (!TextUtils.isEmpty(apnName))
        if ((apnName.equalsIgnoreCase("cmwap")) || (apnName.equalsIgnoreCase("3gwap")) || (apnName.equalsIgnoreCase("uniwap")))
        {
          Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(WapProxy.CMWAP_HOST, WapProxy.PORT));
          this.owner.connection = ((HttpURLConnection)url.openConnection(proxy));
        }
        else if (apnName.equalsIgnoreCase("ctwap"))
        {
          Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(WapProxy.CTWAP_HOST, WapProxy.PORT));
          this.owner.connection = ((HttpURLConnection)url.openConnection(proxy));
        }
      // A direct connection is opened only if no proxied one was set above; this depends on the
      // field being null on entry, which the finally block of the previous run ensures.
      if (this.owner.connection == null)
        this.owner.connection = ((HttpURLConnection)url.openConnection());
      this.owner.connection.setDoOutput(true);
      this.owner.connection.setDoInput(true);
      this.owner.connection.setUseCaches(false);
      this.owner.connection.addRequestProperty("User-Agent", "AssistantDownloader");
      this.owner.connection.addRequestProperty("Content-Type", "application/octet-stream");
      // Both timeouts are 30000 ms; a timeout that surfaces as SocketTimeoutException is reported
      // as 602.
      this.owner.connection.setConnectTimeout(30000);
      this.owner.connection.setReadTimeout(30000);
      out = this.owner.connection.getOutputStream();
      out.write(this.payload);
      out.flush();
      in = this.owner.connection.getInputStream();
      if (this.owner.connection.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        if (in != null)
        {
          byte[] response = StreamUtil.readAll(in);
          // A body must be longer than 4 bytes to count as success (code 0); for example, a 4-byte
          // body is reported as 701.
          if ((response != null) && (response.length > 4))
            this.owner.onResponse(this.payload, response, 0);
          else
            this.owner.onResponse(this.payload, null, 701);
        }
        else
        {
          this.owner.onResponse(this.payload, null, 701);
        }
      }
      else
      {
        this.owner.onResponse(this.payload, null, 701);
      }
      return PostHttpRequest.RESULT;
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      this.owner.onResponse(this.payload, null, 700);
      return PostHttpRequest.RESULT;
    }
    catch (ConnectException e)
    {
      e.printStackTrace();
      this.owner.onResponse(this.payload, null, 1);
      return PostHttpRequest.RESULT;
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
      this.owner.onResponse(this.payload, null, 602);
      return PostHttpRequest.RESULT;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.owner.onResponse(this.payload, null, 604);
      return PostHttpRequest.RESULT;
    }
    finally
    {
      if (in != null)
        try
        {
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      if (out != null)
        try
        {
          out.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      // The owner's field is cleared after disconnecting so the next run opens a fresh connection
      // at the null check.
      HttpURLConnection connection = this.owner.connection;
      if (connection != null)
      {
        connection.disconnect();
        this.owner.connection = null;
      }
    }
  }

  /**
   * Runs the whole request synchronously on the calling thread.
   */
  @Override
  public Object call()
  {
    return post();
  }
}
