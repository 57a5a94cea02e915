/*
 * One named configuration entry whose value is kept as a string.
 */
package com.taldalia.avatar.models;

public class SysConfig {
    public String name; //全部小写,多个词用下划线隔开,用以标识配置项
    public String value; //配置的值,支持多种类型,支持内嵌json或其他格式化语法
}
