/*
 * Mutable pair of an integer code and its message text.
 */
package base.common.download.d;

/**
 * 功能描述:报错信息
 */
public class CodeMessage {
  public CodeMessage(int code,String message){
    this.code = code;
    this.message = message;
  }

  public int code;
  public String message;

}
