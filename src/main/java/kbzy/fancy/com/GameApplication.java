package kbzy.fancy.com;

import com.ijiami.ProxyApplication;
import com.mellerel.openapi.MelleRelApplication;

public class GameApplication extends MelleRelApplication
{
	public void onCreate() {
		// initGame runs before MelleRelApplication's own onCreate setup.
		new ProxyApplication().initGame(this);
		super.onCreate();
	}
}
