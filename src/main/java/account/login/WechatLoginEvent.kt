/*
 * Carries a signed-in UserInfo to PhoneWechatLogin's EventBus subscriber.
 */
package account.login

import indi.shinado.piping.account.UserInfo

class WechatLoginEvent(val user: UserInfo)
