package app.ui.profiles;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Holds whether the profiles flow shows the profile picker or the profile manage view.
 */
public final class ProfileStateHolder {

    public static final ProfileStateHolder instance = new ProfileStateHolder();

    public static final int $stable = 8;

    /**
     * Picker and Manage are the only open states; a closed flow is shown as null rather than a
     * third constant.
     */
    public enum ProfileMode {
        Picker,
        Manage;

        private static final /* synthetic */ EnumEntries<ProfileMode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    /**
     * Starts as null, so collectors see the closed state until showPicker or showManage runs.
     */
    private static final MutableStateFlow<ProfileMode> modeState = StateFlowKt.MutableStateFlow(null);
    /**
     * Read-only view; only the methods in this class can change the mode.
     */
    private static final StateFlow<ProfileMode> modeFlow = FlowKt.asStateFlow(modeState);

    private ProfileStateHolder() {
    }

    /** Observable current profile-screen mode; `null` when the profiles flow is closed. */
    public final StateFlow<ProfileMode> getModeFlow() { return modeFlow; }

    public final void showPicker() {
        modeState.setValue(ProfileMode.Picker);
    }

    public final void showManage() {
        modeState.setValue(ProfileMode.Manage);
    }

    /**
     * Setting null returns observers to the closed state that was set at startup.
     */
    public final void clearMode() {
        modeState.setValue(null);
    }
}
