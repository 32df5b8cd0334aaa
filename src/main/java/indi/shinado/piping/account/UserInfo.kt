package indi.shinado.piping.account

/**
 * The profile of a signed-in user.
 */
class UserInfo(var nickName: String?, var profilePic: String?, var invitationCode: String?)
