package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class u5104 {
	// The PackageInfo of that package, as PackageManager gives it.
	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}
}
