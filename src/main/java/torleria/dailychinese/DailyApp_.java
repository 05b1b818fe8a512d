package torleria.dailychinese;

import android.app.AlarmManager;
import android.content.Context;

import torleria.dailychinese.data.Prefs_;

/**
 * Subclass that keeps the running instance for @App fields and injects the system service,
 * the interval resource and prefs before DailyApp runs.
 */
public final class DailyApp_ extends DailyApp {

    private static DailyApp INSTANCE_;

    public static DailyApp getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        alarmManager = ((AlarmManager) this.getSystemService(Context.ALARM_SERVICE));
        updateInterval = getResources().getInteger(R.integer.updateInterval);
        prefs = new Prefs_(this);
    }

}
