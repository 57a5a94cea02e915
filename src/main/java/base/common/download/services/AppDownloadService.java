package base.common.download.services;

/**应用下载服务(包括：应用、主题、壁纸等)*/
public class AppDownloadService extends DownloadService {
	
}
