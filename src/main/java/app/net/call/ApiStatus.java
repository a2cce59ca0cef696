package app.net.call;

/**
 * 接口状态
 */
public enum ApiStatus {
    /** 成功 */
    SUCCESS,
    /** 未授权 */
    NO_AUTHORIZATION,
    /** 参数错误 */
    ERROR_PARAM,
    /** 强制更新 */
    FORCE_UPDATE,
    /** 超时 */
    OVER_TIME,
    /** DNS解析失败 */
    DNS_ERROR,
    // 连接失败
    CONNECT_ERROR,
    // 尚未连接
    NOT_CONNECTED,
    // 强制绑定邮箱
    READY_BIND_EMAIL,
    // TOKEN失效
    TOKEN_INVALID,
    // 解析失败
    PARSE_ERROR,
    // 用户过期
    USER_EXPIRES,
    // 邮箱未注册
    EMAIL_NOR_EXIST,
    // 账号已删除
    ACCOUNT_DELETED,
    // 设备被封禁
    BLOCK_DIVICE,
    // 其他错误
    OTHER_ERROR,
    // 设备已下线
    DEVICE_OFFLINE,
    // 未找到可用服务器
    NO_SERVER,
    // 设备数量超过限制
    LIMIT_DEVICE,
    // 连接数超过限制
    MAX_CONN,
    // 邮箱无效
    INVALIED_EMAIL,
    // 密码错误
    ERROR_PWD,
    // 邮箱已绑定
    EMAIL_HAS_BIND,
    // 服务器限制
    SERVER_LIMIT
}
