/*
 * Uses the elapsed time that AlarmScheduler reports to decide whether to send alarm-configuration
 * reports through ReportApi and whether to record alarm-test settings. Each report has its own
 * AppSettings flag, cleared only when reportAlarmConfig returns true, so a failed report is tried
 * again on a later schedule call. Reports run on the HTTP thread, which checks again that the
 * elapsed value is not 0 before sending.
 */
package common.audio.mode;

import api.net.ReportApi;

import booter.AlarmScheduler;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.settings.AppSettings;
import common.settings.SystemSettings;

public class AudioModeScheduler {

    public static void schedule() {
        scheduleTrialCheck();
        scheduleRoutineCheck();
    }

    private static void scheduleTrialCheck() {
        // The window is above 190 seconds and below 172800 seconds, which is two days.
        if (AppSettings.isSendHeartbeatErrReport() &&
                AlarmScheduler.getElapsedSeconds() > 190 &&
                AlarmScheduler.getElapsedSeconds() < (24 * 60 * 60 * 2)) {

            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    if (AlarmScheduler.getElapsedSeconds() == 0)
                        return;

                    if (ReportApi.reportAlarmConfig(false, 0))
                        AppSettings.setSendHeartbeatErrReport(false);

                    // Rescheduling and resetting happen whether or not the report succeeded.
                    AlarmScheduler.reschedule(getAlarmMode());
                    AlarmScheduler.resetTimes();
                }
            });
        }
    }

    private static void scheduleRoutineCheck() {
        // Routine checks run only when AlarmScheduler reports an explicit interval.
        if (!AlarmScheduler.isExplicitInterval())
            return;

        // An elapsed time from 1 to 169 seconds marks the alarm test as held and stores the alarm
        // mode, even when no report is sent.
        if (AlarmScheduler.getElapsedSeconds() > 0 &&
                AlarmScheduler.getElapsedSeconds() < 170) {

            if (AppSettings.isSendHeartbeatErrReportNormal()) {
                Dispatcher.runOnHttpThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AlarmScheduler.getElapsedSeconds() == 0)
                            return;

                        if (ReportApi.reportAlarmConfig(false, 0))
                            AppSettings.setSendHeartbeatErrReportNormal(false);
                    }
                });
            }

            SystemSettings.setAlarmTestHoldOk(true);
            SystemSettings.setAlarmTestType(getAlarmMode());
        }

        if (AppSettings.isSendHeartbeatErrReportTest() &&
                AlarmScheduler.getElapsedSeconds() > 190 &&
                AlarmScheduler.getElapsedSeconds() < (24 * 60 * 60 * 2)) {
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    if (AlarmScheduler.getElapsedSeconds() == 0)
                        return;

                    // Unlike the other two reports, this one passes true and the alarm mode.
                    if (ReportApi.reportAlarmConfig(true, getAlarmMode())) {
                        AppSettings.setSendHeartbeatErrReportTest(false);
                    }
                }
            });
        }
    }

    // 告警类型为0时返回1，否则返回0
    private static int getAlarmMode() {
        // Reads the adapter held by AudioModeLoader, so initAdapter must have run first.
        return AudioModeLoader.getAdapter().getAudioConfig().getAlarmType() == 0 ? 1 : 0;
    }
}
