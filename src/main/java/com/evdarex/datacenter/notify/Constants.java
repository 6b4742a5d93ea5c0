/*
 * Defines the integer codes that tag each notification kind, plus the Type annotation that limits
 * an int to those codes. Codes are grouped by thousands: 0 alone, 1000–1018 for user, club, guild
 * and party events, 2000–2008 for rewards, game broadcasts and system notices, 3000–3020 for club
 * red packets, tasks, adventure games, shares and direct messages, 4000–4043 for voice room state
 * and messages, and 5000–5005 for room matching and billing. Groups skip values (2000 is followed
 * by 2002, 4001 by 4003), and fields are not declared in numeric order, so no type should be
 * derived from another by arithmetic or position.
 */
package com.evdarex.datacenter.notify;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @packageName com.evdarex.datacenter.notify
 * @description 通知类型
 */
public class Constants {
    /**
     * IntDef makes lint flag any int passed to or returned from an element annotated with
     * Constants.Type unless it is one of the constants listed here. With SOURCE retention the
     * annotation is dropped after compilation, so nothing is checked at run time. A new code must
     * be added both as a field below and to this list, or lint will reject it wherever Type is
     * used. The order of entries in this list has no effect.
     */
    @IntDef({
        // Token invalid is the only code below 1000 and equals 0, which is also the default value
        // of an int field, so a type that was never assigned reads as this code.
        TYPE_TOKEN_INVALID,//token无效（扫码登录等导致token会刷新，老的token无效）
        TYPE_CLUB_APPLY_RECEIVED,//俱乐部申请通知
        TYPE_CLUB_INVITE_RECEIVED,//收到俱乐部的邀请
        TYPE_CLUB_APPLY_REFUSED,//俱乐部申请被拒绝
        TYPE_CLUB_INVITE_REFUSED,//俱乐部邀请联盟被拒绝
        TYPE_CLUB_DISMISSED,//俱乐部已解散
        TYPE_CLUB_BE_REMOVED,//被俱乐部踢出
        TYPE_CLUB_MEMBER_QUIT,//俱乐部成员退出
        TYPE_BE_FOCUSED,//被关注
        TYPE_GUILD_APPLY_RECEIVED,//公会的审核通知
        TYPE_GUILD_APPLY_OPERATED,//工会审核操作
        TYPE_GUILD_BE_REMOVED,//被公会移除通知
        TYPE_PARTY_APPLY_RECEIVED,//Party申请结果通知
        TYPE_PARTY_APPLY_AGREE,//Party邀请成功
        TYPE_PARTY_CANCELED,//Party邀请取消
        TYPE_BOX_OPENED,//开盲盒的产出动画
        TYPE_USER_LEVEL_CHANGED,//用户等级提升
        TYPE_USER_CHARM_LEVEL_CHANGED,//魅力等级变化
        TYPE_USER_TASK_COMPLETED,//任务进度更新
        TYPE_USER_COIN_NUM_CHANGED,//蛋币数量变化
        TYPE_EGG_REWARD,//游戏彩蛋开奖弹窗
        TYPE_LUCKY_GIFT_REWARD,//幸运礼物的中奖播报
        TYPE_LUCKY_GIFT_POND_REWARD,//幸运礼物的中奖奖池奖弹窗
        TYPE_GAME_BOX_CREATED,//游戏盲盒的创建播报
        TYPE_ROOM_GIFT_SENT,//房间礼物的发送
        TYPE_SYSTEM_NOTICE,//系统公告通知
        TYPE_CYCLE_SYSTEM_NOTICE_CHANGED,//轮播系统公告变化
        TYPE_GAME_ROOM_LIST_CHANGED,//弹珠豆游戏列表变化
        TYPE_CLUB_ADVENTURE_GAME,//俱乐部历练游戏通知
        TYPE_CLUB_ADVENTURE_GAME_JOINED,//俱乐部历练游戏，有好友加入游戏
        TYPE_CLUB_ADVENTURE_GAME_ENDED,//俱乐部历练游戏，结束
        TYPE_CLUB_ADVENTURE_GAME_TASK_NOT_SUBMIT,//俱乐部历练游戏，任务奖励未领取
        TYPE_CLUB_ADVENTURE_GAME_TASK_SUBMITTED,//俱乐部历练游戏，已提交任务通知
        TYPE_MESSAGE_TEXT,//收到文字消息
        TYPE_PERSONAL_SEND_GIFT,//送个人礼物
        TYPE_CLUB_RED_PACKET,//收到俱乐部红包
        TYPE_CLUB_RED_PACKET_RECEIVED,//领取俱乐部红包
        TYPE_CLUB_RED_PACKET_EXPIRED,//俱乐部红包已过期（两天前的红包）
        TYPE_CLUB_TASK_SUBMITTED,//俱乐部，任务已提交
        TYPE_CLUB_TASK_UPDATED,//俱乐部，任务进度更新
        TYPE_CLUB_MANAGEMENT_MANAGER_CHANGED,//俱乐部管理，管理及羣主变化
        TYPE_CLUB_MANAGEMENT_MEMBER_JOINED,//俱乐部管理，成员加入
        TYPE_CLUB_MANAGEMENT_DESC_UPDATED,//俱乐部管理，简介更新
        TYPE_CLUB_OWNER_RED_PACKET_UPDATED,//俱乐部，群主红包更新
        TYPE_SHARE_VOICE_ROOM,//分享语音房
        TYPE_SHARE_USER,//分享用户
        TYPE_SHARE_PARTY,//分享约玩第
        TYPE_MESSAGE_EXPRESS,//新版表情消息
        TYPE_ROOM_SEND_GIFT,//房间送礼物播报
        TYPE_ROOM_SEAT_BOSS_OPERATED,//麦位老板的操作
        TYPE_ROOM_SEAT_MIC_OPERATED,//麦位麦克风操作
        TYPE_ROOM_SEAT_LOCK_OPERATED,//麦位锁操作
        TYPE_ROOM_SEAT_SCORE_CHANGED,//麦位得分变化
        TYPE_ROOM_PK_STATE_CHANGED,//PK状态变化
        TYPE_ROOM_COUNTER_OPERATED,//房间倒计时的操作
        TYPE_ROOM_TIMER_OPERATED,//房间计时的操作
        TYPE_ROOM_TIMER_TIME_ADDED,//房间计时加时
        TYPE_ROOM_PUBLIC_SCREEN_OPERATED,//房间公屏的操作
        TYPE_ROOM_TOPIC_CHANGED,//房间话题变化
        TYPE_ROOM_BROADCASTER_APPLY,//房间申请上主播
        TYPE_ROOM_BROADCASTER_APPLY_OPERATED,//房间申请上主播处理
        TYPE_ROOM_BROADCASTER_OPERATED,//房主设主播
        TYPE_ROOM_NOTICE_CHANGED,//房间公告变化
        TYPE_ROOM_ONLINE_NUM_CHANGED,//房间在线人数变化
        TYPE_ROOM_BLACK_LIST_OPERATED,//房间黑名单
        TYPE_ROOM_ALL_MIC_OPERATED,//房间禁用全局麦
        TYPE_ROOM_PASSWORD_OPERATED,//房间密码操作
        TYPE_ROOM_WILL_DISMISS,//房间即将解散
        TYPE_ROOM_DISMISSED,//房间已解散
        TYPE_ROOM_BACKGROUND_CHANGED,//房间背景变化
        TYPE_ROOM_MIC_USE_TYPE_CHANGED,//房间麦位使用类型变化
        TYPE_ROOM_USER_ENTER_LEAVE,//房间聊天室进出
        TYPE_ROOM_NAME_CHANGED,//房间名称变化
        TYPE_ROOM_HOT_CHANGED,//房间热度变化
        TYPE_ROOM_USER_ROLE_CHANGED,//房间用户角色变化
        TYPE_ROOM_PK_PUNISHMENT_CHANGED,//房间PK惩罚变化
        TYPE_ROOM_USER_CHAT_BAN_OPERATED,//房间ChatBan变化
        TYPE_ROOM_SEAT_MIC_BAN_OPERATED,//房间麦位禁麦变化
        TYPE_ROOM_GAME_SING_CHANGED,//房间唱歌游戏歌曲橙发
        TYPE_ROOM_GAME_GUESS_CHANGED,//房间你说我猜的游戏题目变化
        TYPE_ROOM_GAME_GUESS_SHOWED,//房间你说我猜的游戏答案公布
        TYPE_ROOM_GAME_GUESS_PASSED,//房间你说我猜的游戏跳过
        TYPE_ROOM_MESSAGE_TEXT,//房间文字消息
        TYPE_ROOM_MESSAGE_EXPRESS,//房间表情消息
        TYPE_ROOM_SEAT_DRESS_CHANGED,//房间麦位装扮变化
        TYPE_ROOM_MODE_CHANGED,//房间模式变化
        TYPE_ROOM_USER_KICKED,//房间用户被踢
        TYPE_ROOM_SEAT_NUM_CHANGED,//房间麦位数量变化
        TYPE_ROOM_SEND_GIFT_ALL_MIC,//房间超级会员、守护送全麦礼物
        TYPE_ROOM_SEAT_SIT_DOWN,//房间坐下
        TYPE_ROOM_SEAT_STAND_UP,//房间起立
        TYPE_ROOM_MATCH_SUCCESS,//房间，配对成功
        TYPE_ROOM_MATCH_ROOM_CLOSED,//房间，匹配房间关闭
        TYPE_ROOM_MATCH_ORDER_RECEIVED,//房间，房主被抢单
        TYPE_ROOM_MATCH_COUNT_STARTED,//房间，打赏完成，开始计费
        TYPE_ROOM_MATCH_CLIENT_NOT_ENOUGH_MONEY,//房间，用户余额不足
        TYPE_ROOM_MATCH_SETTLED,//房间，退房订单付款成功

    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    //token无效（扫码登录等导致token会刷新，老的token无效）
    public static final int TYPE_TOKEN_INVALID = 0;
    //俱乐部申请通知
    public static final int TYPE_CLUB_APPLY_RECEIVED = 1000;
    //收到俱乐部的邀请
    public static final int TYPE_CLUB_INVITE_RECEIVED = 1001;
    //俱乐部申请被拒绝
    public static final int TYPE_CLUB_APPLY_REFUSED = 1002;
    //俱乐部邀请联盟被拒绝
    public static final int TYPE_CLUB_INVITE_REFUSED = 1003;
    //俱乐部已解散
    public static final int TYPE_CLUB_DISMISSED = 1004;
    //被俱乐部踢出
    public static final int TYPE_CLUB_BE_REMOVED = 1005;
    //俱乐部成员退出
    public static final int TYPE_CLUB_MEMBER_QUIT = 1006;
    //被关注
    public static final int TYPE_BE_FOCUSED = 1007;
    //工会申请结果通知
    public static final int TYPE_GUILD_APPLY_RECEIVED = 1008;
    //工会审核操作
    public static final int TYPE_GUILD_APPLY_OPERATED = 1009;
    //被公会移除通知
    public static final int TYPE_GUILD_BE_REMOVED = 1010;
    //Party申请结果通知
    public static final int TYPE_PARTY_APPLY_RECEIVED = 1011;
    //Party邀请成功
    public static final int TYPE_PARTY_APPLY_AGREE = 1012;
    //Party邀请取消
    public static final int TYPE_PARTY_CANCELED = 1013;
    //开盲盒的产出动画
    public static final int TYPE_BOX_OPENED = 1014;
    //用户等级提升
    public static final int TYPE_USER_LEVEL_CHANGED = 1015;
    //魅力等级变化
    public static final int TYPE_USER_CHARM_LEVEL_CHANGED = 1016;
    //任务进度更新
    public static final int TYPE_USER_TASK_COMPLETED = 1017;
    //蛋币数量更新变化
    public static final int TYPE_USER_COIN_NUM_CHANGED = 1018;
    //游戏彩蛋开奖弹窗
    public static final int TYPE_EGG_REWARD = 2000;
    //幸运礼物的中奖播报
    public static final int TYPE_LUCKY_GIFT_REWARD = 2002;
    //幸运礼物的中奖奖池奖弹窗
    public static final int TYPE_LUCKY_GIFT_POND_REWARD = 2003;
    //游戏盲盒的创建播报
    public static final int TYPE_GAME_BOX_CREATED = 2004;
    //房间礼物的发送
    public static final int TYPE_ROOM_GIFT_SENT = 2005;
    //系统公告通知
    public static final int TYPE_SYSTEM_NOTICE = 2006;
    //轮播系统公告变化
    public static final int TYPE_CYCLE_SYSTEM_NOTICE_CHANGED = 2007;
    //弹珠豆游戏列表变化
    public static final int TYPE_GAME_ROOM_LIST_CHANGED = 2008;
    //俱乐部历练游戏通知
    public static final int TYPE_CLUB_ADVENTURE_GAME = 3016;
    //俱乐部历练游戏，有好友加入游戏
    public static final int TYPE_CLUB_ADVENTURE_GAME_JOINED = 3017;
    //俱乐部历练游戏，结束
    public static final int TYPE_CLUB_ADVENTURE_GAME_ENDED = 3018;
    //俱乐部历练游戏，任务奖励未领取
    public static final int TYPE_CLUB_ADVENTURE_GAME_TASK_NOT_SUBMIT = 3019;
    //俱乐部历练游戏，已提交任务通知
    public static final int TYPE_CLUB_ADVENTURE_GAME_TASK_SUBMITTED = 3020;
    //收到文字消息
    public static final int TYPE_MESSAGE_TEXT = 3015;
    //新版表情消息
    public static final int TYPE_MESSAGE_EXPRESS = 3014;
    //送个人礼物
    public static final int TYPE_PERSONAL_SEND_GIFT = 3013;
    //分享约玩第
    public static final int TYPE_SHARE_PARTY = 3012;
    //分享用户
    public static final int TYPE_SHARE_USER = 3011;
    //分享语音房
    public static final int TYPE_SHARE_VOICE_ROOM = 3010;
    //俱乐部，群主红包更新
    public static final int TYPE_CLUB_OWNER_RED_PACKET_UPDATED = 3009;
    //俱乐部，简介更新
    public static final int TYPE_CLUB_MANAGEMENT_DESC_UPDATED = 3008;
    //俱乐部，成员加入
    public static final int TYPE_CLUB_MANAGEMENT_MEMBER_JOINED = 3007;
    //俱乐部，管理及羣主变化
    public static final int TYPE_CLUB_MANAGEMENT_MANAGER_CHANGED = 3006;
    //俱乐部，任务进度更新
    public static final int TYPE_CLUB_TASK_UPDATED = 3005;
    //俱乐部，任务已提交
    public static final int TYPE_CLUB_TASK_SUBMITTED = 3004;
    //收到俱乐部红包
    public static final int TYPE_CLUB_RED_PACKET = 3000;
    //领取俱乐部红包
    public static final int TYPE_CLUB_RED_PACKET_RECEIVED = 3001;
    //俱乐部红包已过期（两天前的红包）
    public static final int TYPE_CLUB_RED_PACKET_EXPIRED = 3002;
    //房间送礼物播报
    public static final int TYPE_ROOM_SEND_GIFT = 4000;
    //麦位老板的操作
    public static final int TYPE_ROOM_SEAT_BOSS_OPERATED = 4001;
    //麦位麦克风操作
    public static final int TYPE_ROOM_SEAT_MIC_OPERATED = 4003;
    //麦位锁操作
    public static final int TYPE_ROOM_SEAT_LOCK_OPERATED = 4004;
    //麦位得分变化
    public static final int TYPE_ROOM_SEAT_SCORE_CHANGED = 4005;
    //PK状态变化
    public static final int TYPE_ROOM_PK_STATE_CHANGED = 4006;
    //房间倒计时的操作
    public static final int TYPE_ROOM_COUNTER_OPERATED = 4007;
    //房间计时的操作
    public static final int TYPE_ROOM_TIMER_OPERATED = 4008;
    //房间计时加时
    public static final int TYPE_ROOM_TIMER_TIME_ADDED = 4009;
    //房间公屏的操作
    public static final int TYPE_ROOM_PUBLIC_SCREEN_OPERATED = 4010;
    //房间话题变化
    public static final int TYPE_ROOM_TOPIC_CHANGED = 4011;
    //房间申请上主播
    public static final int TYPE_ROOM_BROADCASTER_APPLY = 4012;
    //房间申请上主播处理
    public static final int TYPE_ROOM_BROADCASTER_APPLY_OPERATED = 4013;
    //房主设主播
    public static final int TYPE_ROOM_BROADCASTER_OPERATED = 4014;
    //房间公告变化
    public static final int TYPE_ROOM_NOTICE_CHANGED = 4015;
    //房间在线人数变化
    public static final int TYPE_ROOM_ONLINE_NUM_CHANGED = 4016;
    //房间黑名单
    public static final int TYPE_ROOM_BLACK_LIST_OPERATED = 4017;
    //房间禁用全局麦
    public static final int TYPE_ROOM_ALL_MIC_OPERATED = 4018;
    //房间密码操作
    public static final int TYPE_ROOM_PASSWORD_OPERATED = 4019;
    //房间即将解散
    public static final int TYPE_ROOM_WILL_DISMISS = 4020;
    //房间已解散
    public static final int TYPE_ROOM_DISMISSED = 4021;
    //房间背景变化
    public static final int TYPE_ROOM_BACKGROUND_CHANGED = 4022;
    //房间麦位禁麦变化
    public static final int TYPE_ROOM_SEAT_MIC_BAN_OPERATED = 4023;
    //房间PK惩罚变化
    public static final int TYPE_ROOM_PK_PUNISHMENT_CHANGED = 4024;
    //房间ChatBan变化
    public static final int TYPE_ROOM_USER_CHAT_BAN_OPERATED = 4025;
    //房间用户角色变化
    public static final int TYPE_ROOM_USER_ROLE_CHANGED = 4026;
    //房间热度变化
    public static final int TYPE_ROOM_HOT_CHANGED = 4027;
    //房间聊天室进出
    public static final int TYPE_ROOM_USER_ENTER_LEAVE = 4028;
    //房间名称变化
    public static final int TYPE_ROOM_NAME_CHANGED = 4029;
    //房间麦位使用类型变化
    public static final int TYPE_ROOM_MIC_USE_TYPE_CHANGED = 4030;
    //房间坐下
    public static final int TYPE_ROOM_SEAT_SIT_DOWN = 4031;
    //房间起立
    public static final int TYPE_ROOM_SEAT_STAND_UP = 4032;
    //房间超级会员、守护送全麦礼物
    public static final int TYPE_ROOM_SEND_GIFT_ALL_MIC = 4033;
    //房间麦位数量变化
    public static final int TYPE_ROOM_SEAT_NUM_CHANGED = 4034;
    //房间用户被踢
    public static final int TYPE_ROOM_USER_KICKED = 4035;
    //房间麦位装扮变化
    public static final int TYPE_ROOM_SEAT_DRESS_CHANGED = 4036;
    //房间模式变化
    public static final int TYPE_ROOM_MODE_CHANGED = 4037;
    //房间唱歌游戏歌曲橙发
    public static final int TYPE_ROOM_GAME_SING_CHANGED = 4038;
    //房间你说我猜的游戏题目变化
    public static final int TYPE_ROOM_GAME_GUESS_CHANGED = 4039;
    //房间你说我猜的游戏答案公布
    public static final int TYPE_ROOM_GAME_GUESS_SHOWED = 4040;
    //房间你说我猜的游戏跳过
    public static final int TYPE_ROOM_GAME_GUESS_PASSED = 4041;
    //房间，配对成功
    public static final int TYPE_ROOM_MATCH_SUCCESS = 5000;
    //房间文字消息
    public static final int TYPE_ROOM_MESSAGE_TEXT = 4042;
    //房间表情消息
    public static final int TYPE_ROOM_MESSAGE_EXPRESS = 4043;
    //房间，匹配房间关闭
    public static final int TYPE_ROOM_MATCH_ROOM_CLOSED = 5001;
    //房间，房主被抢单
    public static final int TYPE_ROOM_MATCH_ORDER_RECEIVED = 5002;
    //房间，打赏完成，开始计费
    public static final int TYPE_ROOM_MATCH_COUNT_STARTED = 5003;
    //房间，用户余额不足
    public static final int TYPE_ROOM_MATCH_CLIENT_NOT_ENOUGH_MONEY = 5004;
    //房间，退房订单付款成功
    public static final int TYPE_ROOM_MATCH_SETTLED = 5005;

}
