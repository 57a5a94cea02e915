/*
 * Checked exception that marks a download as failed, adding nothing to DownloadException.
 */
package base.common.download.b;

/**
 * 用途：下载失败异常
 */
public class DownloadFailedException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public DownloadFailedException(String detailMessage) {
		super(detailMessage);
	}
}
