/*
 * Numeric result codes, 0 for success and 1 for failure.
 */
package me.pritenia.pritenia.constant;

/**
 * 状态码 错误码
 */
public class ResultCode {
	
	public static final int SUCCEED = 0;
	
	/**
	 * Every specific login and registration code below also equals 1, so a value of 1 marks a
	 * failure but cannot by itself tell which case occurred.
	 */
	public static final int ERROR = 1;
	
	/**  登录：用户名不存在  */
	public static final int LR_LOGIN_USER_NOTFIND = 1;

	/**  登录：密码不正确  */
	public static final int LR_LOGIN_PWD_ERROR = 1;
	
	/**  登录：密码为空  */
	public static final int LR_LOGIN_PWD_NOTNULL = 1;
		

	/**  注册：用户已存在   */
	public static final int LR_REGISTER_USER_EXIST = 1;

	/**  注册：密码不规范  */
	public static final int LR_REGISTER_PWD_INVAIN = 1;
	
	/**  注册：用户名不规范  */
	public static final int LR_REGISTER_USER_NOTNULL = 1;
	
	/**  注册：验证码不正确   */
	public static final int LR_REGISTER_SECURITY_CODE_ERROR = 1;
	
	/**  注册：验证码不能为空  */
	public static final int LR_REGISTER_SECURITY_CODE_NOTNULL = 1;
	
	/**  注册：检查验证码过于频繁   */
	public static final int LR_REGISTER_SECURITY_CODE_OFTEN = 1;
	
	/**  注册：验证码检查时间过期   */
	public static final int LR_REGISTER_SECURITY_INFO_OVERTIME = 1;
	
	

    
}
