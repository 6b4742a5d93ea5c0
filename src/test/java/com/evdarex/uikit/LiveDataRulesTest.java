/*
 * Checks two uikit live data rules. DiffMutableLiveData delivers a diff value only when it differs
 * from the last diff value, while a plain setValue is delivered and leaves that tracked value
 * alone. ToastLiveData shows the given message, or the tag when the error has no message, and
 * clearToast sets null. Each read comes after idling the main looper, so the checks hold for
 * posted values too.
 */
package com.evdarex.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataRulesTest {

    @Test
    public void diffValueIsDeliveredOnlyWhenItChanges() {
        DiffMutableLiveData<Boolean> data = new DiffMutableLiveData<>();
        List<Boolean> seen = new ArrayList<>();
        data.observeForever(seen::add);

        data.setDiffValue(null);          // equal to the untracked start: dropped
        data.setDiffValue(true);
        data.setDiffValue(true);          // same again: dropped
        data.postDiffValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        data.setValue(true);              // plain set does not move the tracked value
        data.setDiffValue(false);         // still equal to the tracked false: dropped

        // Traced: null dropped, true kept, true dropped, posted false kept, plain true kept, false
        // dropped, which leaves true, false, true.
        assertEquals(List.of(true, false, true), seen);
        assertEquals(Boolean.FALSE, data.getDiffValue());
    }

    @Test
    public void toastFallsBackToTheTagWhenTheMessageIsEmpty() {
        ToastLiveData toast = new ToastLiveData();

        // A RuntimeException made with no message falls back to the tag.
        toast.toast(new RuntimeException(), "加载失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加载失败", toast.getToast().getValue());

        toast.toast("网络错误", "加载失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络错误", toast.getToast().getValue());

        toast.clearToast();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(toast.getToast().getValue());
    }
}
