/*
 * Unsubscribes an RxJava Subscription only when one exists and is still active.
 */
package com.cn.zenlenix.utils;

import rx.Subscription;

public class RxUtils {
    /**
     * 取消订阅; 未订阅过(null)或已取消时不做处理
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
