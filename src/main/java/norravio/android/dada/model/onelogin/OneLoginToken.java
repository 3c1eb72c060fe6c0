/*
 * Login result from the platform: token, operator, expiry, phone and a nested gwAuth value.
 */
package norravio.android.dada.model.onelogin;

/**
 * 平台登录信息
 */
public class OneLoginToken {

  public String token;
  public int operator;
  public int expiresIn;
  public String phone;
  public Others others;

  public static class Others {

    public String gwAuth;
  }
}
