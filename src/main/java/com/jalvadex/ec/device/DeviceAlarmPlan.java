/*
 * Byte grid that getPIRAlarmPlan fills and setPIRAlarmPlan sends, indexed plan[day][hour].
 */
package com.jalvadex.ec.device;

public final class DeviceAlarmPlan
{
    // 7天24小时
    public byte[][] plan = new byte[7][24];
}
