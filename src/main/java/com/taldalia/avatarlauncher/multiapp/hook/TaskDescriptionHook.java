/*
 * Puts a bracketed tag, built from c_2.a().d(), in front of a task description label; with tag X,
 * a label Mail becomes "[X] Mail" in a new TaskDescription that keeps the icon and primary color.
 * A null label, or one that already starts with the tag, is returned unchanged, so repeated calls
 * never stack tags.
 */
package com.taldalia.avatarlauncher.multiapp.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.lh.magic.client.hook.b.e;
import com.lh.magic.os.c_2;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionHook implements e {
    @Override
    public ActivityManager.TaskDescription a(ActivityManager.TaskDescription description) {
        String desc = "[" + c_2.a().d() + "] ";
        if (description.getLabel() != null && !description.getLabel().startsWith(desc)) {
            description =
                    new ActivityManager.TaskDescription(desc + description.getLabel(), description.getIcon(),
                                                        description.getPrimaryColor());
        }
        return description;
    }
}
