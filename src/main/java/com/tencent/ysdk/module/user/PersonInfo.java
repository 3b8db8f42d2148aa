/*
 * Holds one user's profile as public strings that default to empty, so a profile that was never
 * filled prints "" rather than null for each field.
 */
package com.tencent.ysdk.module.user;

/**
 * User profile.
 */
public class PersonInfo {
    public String nickName = "";
    public String openId = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String userId = "";

    @Override
    public String toString() {
        // Prints each field on its own "name: value" line in declaration order, ending with a
        // newline. For example, a nickName of Tom with all else empty starts "nickName:
        // Tom\nopenId: \n".
        return "nickName: " + nickName + "\nopenId: " + openId + "\ngender: " + gender
                + "\npictureSmall: " + pictureSmall + "\npictureMiddle: " + pictureMiddle
                + "\npictureLarge: " + pictureLarge + "\ncountry: " + country
                + "\nprovince: " + province + "\ncity: " + city + "\nuserId: " + userId + "\n";
    }
}
