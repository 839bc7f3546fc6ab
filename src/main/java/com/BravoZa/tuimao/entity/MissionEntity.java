/*
 * Maps one mission or ad JSON object. The static strings are the JSON keys and the instance fields
 * hold the parsed values. Most values are kept as strings even when they are numbers, while
 * adsType, isdone, isSeckill, isOn, get and taskId are ints. incomePercent starts as "--", so a
 * dash shows until a real ratio is assigned.
 */
package com.BravoZa.tuimao.entity;

public class MissionEntity {
    //ads_id：广告id 当获取任务详情时，不为空，列表时为空
    public static final String ADS_ID = "ads_id";
    //广告名称或者文章名称
    public static final String ADS_NAME = "ads_name";
    //缩略图 封面图片
    public static final String ADS_PIC = "ads_pic";
    //任务价格
    public static final String ADS_PRICE = "ads_price";
    //	广告类型 如图片 竖图，图片,视频等
    public static final String ADS_TYPE = "ads_type";
    //剩余时间
    public static final String RESTCOUNT = "restcount";
    //当前返点比例 0 --100之间
    public static final String INCOME_PERCENT = "income_percent";
    //剩余份数
    public static final String FREE_TIMES = "free_times";
    //	发布份数
    public static final String PUB_TIMES = "pub_times";
    //广告开始时间
    public static final String START_TIME = "start_time";
    //广告结束时间
    public static final String END_TIME = "end_time";
    //当前服务器时间
    public static final String NOW = "now";

    //是否是活动广告 活动广告显示时间按照普通时间处理，非活动广告按照年月日显示
    public static final String IS_ON = "is_on";
    //关闭广告用到的时间
    public static final String close_time_ymd = "close_time_ymd";
    /**
     * Year-month-day form of the start time, read alongside close_time_ymd above; it is kept apart
     * from the full START_TIME value.
     */
    public static final String START_TIME_YMD = "start_time_ymd";

    //任务查看的次数
    public static final String CLICKED_TIMES = "clicked_times";

    //是否购买过
    public static final String ISDONE = "isdone";
    //是否秒杀
    public static final String IS_SECKIL = "is_seckil";
    //用户是否领取
    public static final String GET = "get";
    //下级或下下级客户
    public static final String CUSTOMER = "customer";

    public static final String TASK_ID = "task_id";
    //详情
    public static final String COSTUSER = "costuser";

    /**
     * Holds the value of the customer key; the key constant and this field share the same name.
     */
    public String customer;
    //类型
    public int adsType;
    public String adsName;
    //列表中定义的id
    public String votedNums;
    //下级购买次数
    public String pubTimes;
    //下级点击次数
    public String clickedTimes;
    /**
     * This id is a long, but ShareEntity.adsId is a String, so the value must be converted when it
     * is copied between the two.
     */
    public long adsId;
    //免费次数剩余
    public String freeTimes;
    //结束时间
    public String endTime;
    //开始时间
    public String startTime;
    //开始时间年月日
    public String startTimeYMD;
    //现在时间
    public String now;
    //分享收益
    public String income;
    //广告缩略图
    public String adsPic;
    //广告剩余份数
    public String restcount;
    //获取的钱总和
    public String adsPrice;
    //任务是否完成
    public int isdone;
    //是否秒杀广告
    public int isSeckill;
    //是否上线
    public int isOn;
    //该任务是否被该用户进行
    public int get;
    //上下级用户名字
    public String costuser;
    //返点
    public String incomePercent = "--";
    //编号
    public int taskId;
}
