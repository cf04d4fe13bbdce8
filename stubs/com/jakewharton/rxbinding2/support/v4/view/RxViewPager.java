// Stand-in for RxBinding 2's RxViewPager, for androidx's ViewPager: the selected page as an Observable.
package com.jakewharton.rxbinding2.support.v4.view;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;

public final class RxViewPager {
    private RxViewPager() {
    }

    /** Emits the current page on subscribe, then each page selected; disposing removes the listener. */
    public static Observable<Integer> pageSelections(final ViewPager view) {
        return Observable.create(emitter -> {
            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    emitter.onNext(position);
                }
            };
            emitter.onNext(view.getCurrentItem());
            view.addOnPageChangeListener(listener);
            emitter.setCancellable(() -> view.removeOnPageChangeListener(listener));
        });
    }
}
