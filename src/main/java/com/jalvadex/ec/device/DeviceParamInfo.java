package com.jalvadex.ec.device;

/**
 * Camera parameters read by getParamInfo; the byte codes match the values the setters accept.
 */
public final class DeviceParamInfo 
{
    public byte bitsControl;
    // 0x01 - 下，0x02 - 上，0x03 - 左，0x04 - 右，0x05 - 左上，0x06 - 右上，0x07 - 左下，0x08 - 右下
    public short flipType;
    //0x01 - 高，0x02 - 标，0x03 - 低
    public byte imgQuality;
    //00 - 分辨率为640*480，0x01 - 分辨率为320*240
    public byte resolution; 
    public byte micOnoff;
    //1，伴随提示音，0，不带
    public byte pushaction;
    //安防演示视频返回码  布防标识
    public byte armed;
    
    public byte pir_sensitivity;

    public byte smartDetect;

    //是否开启身高提示音
    public byte faceRecognition;

    //是否带报警声音
    public byte sirened;

    /**
     * Together with ori_y this holds the PTZ origin, read alongside the other parameters.
     */
    public short ori_x; 
    public short ori_y;
}
