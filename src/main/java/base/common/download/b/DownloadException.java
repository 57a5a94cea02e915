/*
 * Base checked exception for download errors. It carries a message and an optional extra text,
 * which is set only by the two-argument constructor. The subclasses here use only the message
 * constructor.
 */
package base.common.download.b;

/**
 * 用途：下载异常基类
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/** 其他附加信息 **/
	private String extraInfo;

	public DownloadException(String detailMessage) {
		super(detailMessage);
	}
	
	public DownloadException(String detailMessage, String extraInfo) {
        super(detailMessage);
        this.extraInfo = extraInfo;
    }
	
	public String getExtraInfo() {
	    return extraInfo;
	}
}
