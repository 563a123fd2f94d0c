/*
 * RxJava consumer that casts each value to UserInfo and passes it, with the handler captured at
 * construction, to the static UserInfoLoader.UserInfoHandler.handleUserInfo.
 */
package app.auth;

import com.zalnomex.core.gfycatapi.pojo.UserInfo;

public final class UserInfoConsumer implements io.reactivex.functions.Consumer {
	
	public final UserInfoLoader.UserInfoHandler target;

	public UserInfoConsumer(UserInfoLoader.UserInfoHandler userInfoHandler) {
		super();
		this.target = userInfoHandler;
	}

	@Override
	public final void accept(Object userInfo) {
		UserInfoLoader.UserInfoHandler.handleUserInfo(this.target, (UserInfo)userInfo);
	}
}
