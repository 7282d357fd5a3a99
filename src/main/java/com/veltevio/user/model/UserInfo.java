/*
 * Holds the logged-in account's profile, login data and recharge figures. toJson() and
 * parseFromJson() round-trip a fixed set of fourteen keys; VIP, DM level, duty, honer, WeChat,
 * recharge and real-name fields are not in that JSON and are lost across it. Salt lives both in
 * the object and in preferences keyed by account name, so the setSalt and getSalt variants also
 * read or write shared preferences. Some setters return this for chaining and others return void.
 */
package com.veltevio.user.model;

import android.text.TextUtils;

import com.xxlib.utils.prefs.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfo
{
	/**
	 * Key names shared by toJson() and parseFromJson(); renaming one stops reading JSON produced
	 * under the old name.
	 */
	private static String JSON_USER_ID = "user_id";
	private static String JSON_USER_NAME = "user_name";
	private static String JSON_USER_NICK_NAME = "user_nick_name";
	private static String JSON_USER_PHONE = "user_phone";
	private static String JSON_LOGIN_TIME = "user_login_time";
	private static String JSON_SMALL_HEAD_IMG_URL = "small_head_img_url";
	private static String JSON_HEAD_IMG_URL = "head_img_url";
	private static String JSON_HEAD_IMG_CHECKSUM = "head_img_checksum";
	private static String JSON_ENCODEED_PASSWORD = "encoded_password";    
	private static String JSON_SIGNATURE = "signature";
	private static String JSON_SEX = "sex";
	private static String JSON_LOGIN_KEY = "login_key";
	private static String JSON_IS_AUTO_LOGIN = "is_auto_login";
	private static String JSON_SALT = "salt";
    
	public static int TYPE_OF_SYSTEM_ACCOUNT = 0; // 系统账号
	public static int TYPE_OF_SET_ACCOUNT = 1; // 设置账号
	
	private long mUin = 0;            
    private String mUserName = "";
    private String mNickName = "";
    private String mPhoneNum = "";
    private String mSmallHeadImgUrl	= "";
    private String mHeadImgUrl = "";
    private String mHeadImgChecksum	= "";
    /**
     * No initializer, so 0 until set or parsed.
     */
    private long mLoginTime;
    private String mSignature = "";    
    private int mSex = 0;
    private String mLoginKey = "";
    private int mDmLevel = 0;   
    private boolean mIsAutoLogin = false;
    private String mSalt = "";    
    private int mVipLevel = 0;
    private int mUserDuty = 0;
    private int mUserHoner = 0;
    private long mBoundWeChatType = 0;
    private String mWeChatNickName = "";
    
    private String mEncodePwd = "";     
    
    // 充值相关
    private float mRechargeSum;
    /**
     * Raw list whose elements getCoinsToRecharge() casts to Float, so it must hold Float values.
     */
    private ArrayList mRechargeList; 
    
    // 实名认证相关变量
    private int mAccountSetType; // 系统账号或者设置账号
    /**
     * These real-name fields start as null rather than empty strings and are not part of the JSON.
     */
    private String mRealName; // 真实姓名
    private String mRealId; // 身份证号码
    private String mQQNum; // QQ号码
    private String mEmail; // email地址
    private String mAddress; // 地址
    
	public JSONObject toJson()
	{
		// All puts share one try; a failure leaves later keys absent but the partly filled object
		// is still returned.
		JSONObject json = new JSONObject();
		try 
		{
			json.put(JSON_USER_ID, mUin);
			json.put(JSON_USER_NAME, mUserName);
			json.put(JSON_USER_NICK_NAME, mNickName);
			json.put(JSON_USER_PHONE, mPhoneNum);
			json.put(JSON_SMALL_HEAD_IMG_URL, mSmallHeadImgUrl);
			json.put(JSON_HEAD_IMG_URL, mHeadImgUrl);
			json.put(JSON_HEAD_IMG_CHECKSUM, mHeadImgChecksum);
			json.put(JSON_LOGIN_TIME, mLoginTime);
			json.put(JSON_SIGNATURE, mSignature);
			json.put(JSON_SEX, mSex);
			json.put(JSON_LOGIN_KEY, mLoginKey);
			json.put(JSON_IS_AUTO_LOGIN, mIsAutoLogin);
			json.put(JSON_SALT, mSalt);
			json.put(JSON_ENCODEED_PASSWORD, mEncodePwd);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Keys are read in the order listed and the first missing or mistyped one throws; fields set
	 * before it keep their new values and the rest keep old ones, with no error reported to the
	 * caller.
	 */
	public void parseFromJson(JSONObject json)
	{
		try
		{
			mUin = json.getLong(JSON_USER_ID);
			mUserName = json.getString(JSON_USER_NAME);
			mNickName = json.getString(JSON_USER_NICK_NAME);
			mPhoneNum = json.getString(JSON_USER_PHONE);
			mSmallHeadImgUrl = json.getString(JSON_SMALL_HEAD_IMG_URL);
			mHeadImgUrl = json.getString(JSON_HEAD_IMG_URL);
			mHeadImgChecksum = json.getString(JSON_HEAD_IMG_CHECKSUM);
			mLoginTime = json.getLong(JSON_LOGIN_TIME);
			mSignature = json.getString(JSON_SIGNATURE);
			mSex = json.getInt(JSON_SEX);
			mLoginKey = json.getString(JSON_LOGIN_KEY);
			mIsAutoLogin = json.getBoolean(JSON_IS_AUTO_LOGIN);
			mSalt = json.getString(JSON_SALT);
			mEncodePwd = json.getString(JSON_ENCODEED_PASSWORD);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	public int getUserHoner() 
	{
		return mUserHoner;
	}
	
	public UserInfo setUserHoner(int userHoner) 
	{
		this.mUserHoner = userHoner;
		return this;
	}
		
	public String getUserName() 
	{
		return mUserName;
	}

	public void setUserName(String userName) 
	{
		this.mUserName = userName;
	}	
	
	/**
	 * Same effect as setIsAutoLogin(), but returns this for chaining.
	 */
	public UserInfo setAutoLogin(boolean isAutoLogin)
	{
		mIsAutoLogin = isAutoLogin;
		return this;
	}
	
	public String getSalt()
	{
		return mSalt;
	}

	/**
	 * Writes the salt to preferences under the current user name only when that name is non-empty,
	 * so set the user name first or the salt stays in memory only.
	 */
	public UserInfo setSalt(String salt)
	{
		mSalt = salt;
		if (!TextUtils.isEmpty(mUserName))
		{
			PreferenceHelper.putString(mUserName, salt);
		}
		
		return this;
	}

	public int getUserDuty() 
	{
		return mUserDuty;
	}
	
	public UserInfo setUserDuty(int userDuty) 
	{
		this.mUserDuty = userDuty;
		return this;
	}
	
	public void setLoginKey(String loginKey)
	{
		mLoginKey = loginKey;
	}
	
	public String getLoginKey()
	{
		return mLoginKey;
	}
	
	public long getUin() 
	{
		return mUin;
	}
	
	public void setUin(long uin)
	{
		mUin = uin;
	}
	
	public String getNickName() 
	{
		return mNickName;
	}
	
	public void setNickName(String nickName)
	{
		mNickName = nickName;
	}
	
	public String getPhoneNum() 
	{
		return mPhoneNum;
	}
	
	public void setPhoneNum(String phoneNum)
	{
		mPhoneNum = phoneNum;
	}
	
	public String getHeadImgUrl() 
	{
		return mHeadImgUrl;
	}
	
	public void setHeadImgUrl(String headImgUrl)
	{
		mHeadImgUrl = headImgUrl;
	}
	
	public String getHeadImgChecksum() 
	{
		return mHeadImgChecksum;
	}
	
	public void setHeadImgChecksum(String headImgChecksum)
	{
		mHeadImgChecksum = headImgChecksum;
	}
	
	public long getLoginTime() 
	{
		return mLoginTime;
	}
	
	public void setLoginTime(long loginTime)
	{
		mLoginTime = loginTime;
	}
	
	public String getSignature() 
	{
		return mSignature;
	}
	
	public void setSignature(String signature)
	{
		mSignature = signature;
	}
	
	public int getSex() 
	{
		return mSex;
	}
	
	public void setSex(int sex) 
	{
		mSex = sex;
	}	
	
	public int getVipLevel() 
	{ 
		return mVipLevel;
	}
	
	public void setVipLevel(int vipLevel) 
	{ 
		mVipLevel = vipLevel;
	}
	
	public String getSmallHeadImgUrl() 
	{
		return mSmallHeadImgUrl;
	}
	
	public void setSmallHeadImgUrl(String smallHeadImgUrl)
	{
		mSmallHeadImgUrl = smallHeadImgUrl;
	}
	
	public int getDmLevel()
	{
		return mDmLevel;
	}
	
	public void setDmLevel(int dmLevel)
	{
		mDmLevel = dmLevel;
	}
	
	public void setIsAutoLogin(boolean isAutoLogin)
	{
		mIsAutoLogin = isAutoLogin;
	}
	
	public boolean isAutoLogin()
	{
		return mIsAutoLogin;
	}
	
	public long getBoundWeChatType()
	{
		return mBoundWeChatType;
	}
	
	public void setBoundWeChatType(long type)
	{
		mBoundWeChatType = type;
	}
	
	public String getWeChatNickName()
	{
		return mWeChatNickName;
	}
	
	public void setWeChatNickName(String nickName)
	{
		mWeChatNickName = nickName;
	}
	
	/**
	 * Overwrites mSalt with the stored salt for the given account, or the default passed here when
	 * none is stored, even if a salt was already set.
	 */
	public String getSalt(String account)
	{
		mSalt = PreferenceHelper.getString(account, "");
		return mSalt;
	}
	
	/**
	 * Unlike setSalt(String), writes to preferences under the given account regardless of the user
	 * name.
	 */
	public void setSalt(String account, String salt)
	{
		PreferenceHelper.putString(account, salt);
		mSalt = salt;
	}
	
	public void setRechargeList(ArrayList rechargeList)
	{
		mRechargeList = rechargeList;
	}
	
	public ArrayList getRechargeList()
	{
		return mRechargeList;
	}
	
	public void setRechargeSum(float sum)
	{
		mRechargeSum = sum;
	}
	
	public float getRechargeSum()
	{
		return mRechargeSum;
	}
	
	/**
	 * Returns how far mRechargeSum is below the tier at position, never negative; a null list or a
	 * position past the end gives 0. E.g. tiers [100, 300] with sum 120: position 0 gives 0 since
	 * 100 - 120 < 0, position 1 gives 180.
	 */
	public float getCoinsToRecharge(int position)
	{
		if (mRechargeList == null || mRechargeList.size() <= position)
			return 0;
		
		// Unboxing cast: a non-Float element throws ClassCastException and a null one
		// NullPointerException.
		float fullCoins = (Float)mRechargeList.get(position);
		if ((fullCoins - mRechargeSum) > 0)
			return fullCoins - mRechargeSum;
		return 0;
	}
	
	public int getAccountSetType()
	{
		return mAccountSetType;
	}
	
	public void setAccountSetType(int type)
	{
		mAccountSetType = type;
	}
	
	public String getRealName()
	{
		return mRealName;
	}
	
	public void setRealName(String realName)
	{
		mRealName = realName;
	}
	
	public String getRealId()
	{
		return mRealId;
	}
	
	public void setRealId(String realId)
	{
		mRealId = realId;
	}
	
	public String getQQNum()
	{
		return mQQNum;
	}
	
	public void setQQNum(String qqNum)
	{
		mQQNum = qqNum;
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String email)
	{
		mEmail = email;
	}
	
	public String getAddress()
	{
		return mAddress;
	}
	
	public void setAddress(String address)
	{
		mAddress = address;
	}
	
	public String getEncodePwd()
	{
		return mEncodePwd;
	}
	
	public void setEncodePwd(String encodePwd)
	{
		mEncodePwd = encodePwd;
	}
}
