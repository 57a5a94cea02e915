/*
 * Checked exception that marks a download as cancelled, adding nothing to DownloadException.
 */
package base.common.download.b;

/**
 * 用途：下载被取消异常
 */
public class DownloadCancelledException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public DownloadCancelledException(String detailMessage) {
		super(detailMessage);
	}
}
