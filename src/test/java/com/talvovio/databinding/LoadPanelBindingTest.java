/*
 * Checks the generated LoadPanelBinding against a test Panel. The progress bar and the message
 * text follow the panel's state, layout keeps the two apart, and a click on the root reaches the
 * panel. bind must reject a view whose tag is not the load panel's layout tag.
 */
package com.talvovio.databinding;

import android.graphics.Rect;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvovio.layout.LoadPanel;
import talvovio.layout.LoadPanelTest.Panel;
import talvovio.view.DataBinding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadPanelBindingTest {
    @Test
    public void bindingFollowsPanelStateAndClickReloads() {
        LoadPanelBinding binding = LoadPanelBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        Panel panel = new Panel();
        binding.setPanel(panel);
        binding.executePendingBindings();
        // The message view is reached by index, as the root's second child.
        TextView text = (TextView) ((ViewGroup) binding.getRoot()).getChildAt(1);
        assertEquals(View.VISIBLE, binding.progressBar.getVisibility());
        // The expected width comes from DataBinding.getSize(60), which must match the bar's
        // laid-out width.
        assertEquals(DataBinding.getSize(60), binding.progressBar.getLayoutParams().width);
        assertEquals("Loading", text.getText().toString());
        View root = binding.getRoot();
        // Measured and laid out at 720x1280 so the views have real bounds; the rectangles of the
        // bar and the text must not overlap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Rect bar = new Rect(binding.progressBar.getLeft(), binding.progressBar.getTop(), binding.progressBar.getRight(), binding.progressBar.getBottom());
        assertFalse(Rect.intersects(bar, new Rect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom())));

        panel.change(LoadPanel.STATE_EMPTY);
        // The state change is delivered through the main looper, so the looper is idled before
        // pending bindings run.
        shadowOf(Looper.getMainLooper()).idle();
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.progressBar.getVisibility());
        assertEquals("暂无数据", text.getText().toString());
        // The empty state must show the panel's emptyIcon as the top compound drawable.
        assertSame(panel.emptyIcon, text.getCompoundDrawables()[1]);

        binding.getRoot().performClick();
        // The reload is checked as the second entry in the panel's log.
        assertEquals("reload", panel.log.get(1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void bindRejectsViewNotTaggedAsLoadPanel() {
        View view = new FrameLayout(RuntimeEnvironment.getApplication());
        // Any tag other than the load panel's layout tag makes bind throw.
        view.setTag("layout/other_0");
        LoadPanelBinding.bind(view);
    }
}
