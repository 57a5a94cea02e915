// Stand-in for the cloning engine's component delegate (see LibCore): told of each intent a clone
// sends and of its activities' lifecycle steps.
package com.lh.magic.client.hook.b;

import android.app.Activity;
import android.content.Intent;

public interface b_2 {
    void a(Intent intent);

    void a(Activity activity);

    void b(Activity activity);

    void c(Activity activity);

    void d(Activity activity);

    void e(Activity activity);

    void f(Activity activity);

    void g(Activity activity);

    void h(Activity activity);
}
