/*
 * Mutable holder carried through the sign-up flow; being Serializable, it can travel in a Bundle
 * or Intent extra between screens, and every field it holds, including the Calendar, serializes
 * with it. The request commands read its fields when they build their bodies, so setters called
 * before sending take effect.
 */
package ru.pelraro.registration.ui;

import java.io.Serializable;
import java.util.Calendar;

/** What the user entered for a new account, and the id and cookie the sign-up steps return. */
public class AccountData implements Serializable {

    private String mLogin;
    private String mRegistrationDomain;
    private String mUserName;
    private String mSurName;
    private int mSex;
    private Calendar mDate;
    private String mPassword;
    private String mPhone;
    private String mEmail;
    private String mSecret;
    private String mSecretAnswer;
    private String mAdditEmail;
    /**
     * Typed captcha, sent by CheckCaptchaCmd as the captcha form field.
     */
    private String mCaptcha;
    /**
     * Captcha session cookie, sent by CheckCaptchaCmd as the cookie form field.
     */
    private String mCookie;
    /**
     * Sent by CheckCaptchaCmd as the id form field; null until setId.
     */
    private String mId;

    /**
     * Plain getters and setters with no checks: null and empty strings are stored as given.
     */
    public String getLogin() { return mLogin; }
    public void setLogin(String login) { mLogin = login; }
    public String getRegistrationDomain() { return mRegistrationDomain; }
    public void setRegistrationDomain(String domain) { mRegistrationDomain = domain; }
    public String getUserName() { return mUserName; }
    public void setUserName(String userName) { mUserName = userName; }
    public String getSurName() { return mSurName; }
    public void setSurName(String surName) { mSurName = surName; }
    /** 1 is male, anything else female. */
    public int getSex() { return mSex; }
    /** Birthday, or null. */
    public Calendar getDate() { return mDate; }
    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = password; }
    public String getPhone() { return mPhone; }
    public void setPhone(String phone) { mPhone = phone; }
    public String getEmail() { return mEmail; }
    public void setEmail(String email) { mEmail = email; }
    public String getSecret() { return mSecret; }
    public void setSecret(String secret) { mSecret = secret; }
    public String getSecretAnswer() { return mSecretAnswer; }
    public void setSecretAnswer(String secretAnswer) { mSecretAnswer = secretAnswer; }
    public String getAdditEmail() { return mAdditEmail; }
    public String getCaptcha() { return mCaptcha; }
    public void setCaptcha(String captcha) { mCaptcha = captcha; }
    /** Cookie of the captcha session, or null when no captcha was shown. */
    public String getCookie() { return mCookie; }
    public void setCookie(String cookie) { mCookie = cookie; }
    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
}
