/*
 * Checked exception that marks a download as timed out, adding nothing to DownloadException.
 */
package base.common.download.b;

/**
 * 用途：下载超时异常
 */
public class DownloadTimeoutException extends DownloadException {

	private static final long serialVersionUID = 1L;

	public DownloadTimeoutException(String detailMessage) {
		super(detailMessage);
	}
}
