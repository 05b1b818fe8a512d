/*
 * Creates a MainAdapter bound to a given context, filling its root context field at construction.
 */
package torleria.dailychinese.adapter;

import android.content.Context;

public final class MainAdapter_
    extends MainAdapter
{

    private Context context_;

    private MainAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a fresh adapter on every call.
     */
    public static MainAdapter_ getInstance_(Context context) {
        return new MainAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

}
