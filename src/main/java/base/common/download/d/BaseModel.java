package base.common.download.d;

import java.io.Serializable;

/**
 * 功能描述:基本model类
 */
public class BaseModel implements Serializable{
}
