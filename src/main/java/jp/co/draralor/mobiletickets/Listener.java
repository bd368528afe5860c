/*
 * Generic callback pair: onResponse gets a result, onError gets a JMTError.
 */
package jp.co.draralor.mobiletickets;

import jp.co.draralor.mobiletickets.error.JMTError;

public interface Listener<T> {
    void onResponse(T object);

    void onError(JMTError error);
}
