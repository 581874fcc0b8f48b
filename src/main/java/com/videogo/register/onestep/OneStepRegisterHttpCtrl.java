/*
 * Wraps the SDK calls that a phone sign-up flow uses: registration, sending and checking an SMS
 * code, resetting a password and requesting a reset SMS. The single instance is built when the
 * class loads. At that point it reads the hardware code and name from AdLayoutConfig once, and
 * every registration sends those stored values. A register call that gets a response also tells
 * AdLayoutConfig that registration is no longer needed.
 */
package com.videogo.register.onestep;

import com.oblatix.sports.common.Logger;
import com.videogo.register.RegistInfo;
import com.videogo.restful.SDKRegistInfo;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.RegisterRespInfo;
import com.videogo.restful.bean.resp.RetrievePwdRespInfo;
import com.videogo.util.AdLayoutConfig;

/**  
 * @ClassName: OneStepRegisterHttpCtrl 
 * @Description: 一步注册部分http接口 控制类
 */
public class OneStepRegisterHttpCtrl
{
	/**
	 * Created eagerly, so the SDK and config singletons must be ready the first time this class is
	 * touched.
	 */
	private static OneStepRegisterHttpCtrl m_instance = new OneStepRegisterHttpCtrl();
	private VideoGoNetSDK mVideoGoNetSDK = null;
	private String mHardwareCode = null;
	private String mHardwareName = null;
	
	protected OneStepRegisterHttpCtrl()
    {
        mVideoGoNetSDK = VideoGoNetSDK.getInstance();
        mHardwareCode = AdLayoutConfig.getInstance().getHardwareCode();
        Logger.info("mHardwareCode =", mHardwareCode);
        mHardwareName = AdLayoutConfig.getInstance().getHardwareName();
        Logger.info("OneStepRegisterHttpCtrl", "mHardwareName =" + mHardwareName);
        
    }
    
    public static OneStepRegisterHttpCtrl getInstance()
    {
        return m_instance;
    }
	
	/** 
	 * @Description: 帐户注册 仅输入信息 三个必选值
	 */
	public RegisterRespInfo register(String userName, String password, String mobile, int pwdComplex,String nickName) {
		RegisterRespInfo info = null;
		// Id card, SMS code and ticket are left null on this path.
		info = registerFull(userName, password, mobile, pwdComplex , null, null, null, nickName);
		// Any non-null response counts as success here, and its fields are not examined.
		if(info != null){
			AdLayoutConfig.getInstance().setNeedRegister(false);
		}
		return info;
	}
	
	/**
	 * @Description: 帐户注册 包含所有信息
	 */
	public RegisterRespInfo registerFull(String userName, String password, String mobile, int pwdComplex, String idCard, String smsCode, String ticket,String nickName) {
		// RegistInfo only carries the four values set below. Email, area, fixed phone, contact and
		// address come from a RegistInfo with nothing else set.
		RegistInfo info = new RegistInfo();
		info.setUserName(userName);
		info.setPassword(password);
		info.setMobile(mobile);
		info.setPwdComplex(pwdComplex);
		// The user name fills both the second and third arguments, and the sixth argument is an
		// empty string.
		SDKRegistInfo registInfo = new SDKRegistInfo(
				info.getPassword(),
				info.getUserName(), 
				info.getUserName(), 
				info.getMobile(),
				info.getPwdComplex(),
				"",
				info.getEmail(),
				info.getAreaId(),
				info.getFixedPhone(),
				info.getContact(),
				info.getAddress(),
				mHardwareCode,
				mHardwareName,
				nickName);
		registInfo.setIdCard(idCard);
		registInfo.setSmsCode(smsCode);
		registInfo.setTicket(ticket);
		return mVideoGoNetSDK.regist(registInfo);
	}
	/**
	 * @Description: 获取验证码
	 */
	public boolean sendVerifyCode(String phoneNumber) {
		// Only the phone number is passed. The country code and device id are null.
		return mVideoGoNetSDK.requestRegisterSms(phoneNumber, null, null);
	}

	public boolean verifyCode(String phoneNumber, String verifyCode) {
		// Returns the SDK's answer unchanged.
		return mVideoGoNetSDK.verifySmsCode(phoneNumber, verifyCode);
	}

	/**
	 * @Description: 修改后台密码
	 */
	public boolean setPassword(String phoneNumber, String password, String verifyCode) {
		// The SDK takes the code before the password, the reverse of this method's parameter
		// order. The call's result is not read, and true is returned once the call returns.
		mVideoGoNetSDK.resetPassword(phoneNumber, verifyCode, password);
		return true;
	}
	
	/**
	 * @Description: 找回密码
	 */
	public RetrievePwdRespInfo retrievePassword(String phoneNumber) {
		// The phone number goes in the SDK's second argument. The first and third are null.
		return mVideoGoNetSDK.requestResetPwdSms(null, phoneNumber, null);
	}
}
