package com.zenbetra.taste.app.model;

/**
 * Every field is kept as the text received. Nothing here parses numbers or units.
 */
public class Weather
{
    public String tmp;      //温度
    public String fl;       //体感温度
    public String hum;      //湿度
    public String pcpn;     //降水量
    public String pres;     //气压
    public String dir;      //风向
    public String sc;       //风力
    public String spd;      //风速
    public String deg;      //角度
    public String txt;      //天气状况描述
    public String vis;      //能见度
    public String icon;     //天气状况代码对应的图片url
    public String code;     //天气状况代码
}
