package rx.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * Represents a subscription that when unsubscribed unsubscribes the underlying subscription only
 * when all dependent subscriptions have been unsubscribed.
 * <p>
 * This subscription is thread-safe and can be used by multiple actions and threads concurrently.
 * 
 */
public final class RefCountSubscription implements Subscription {

    private final Subscription s;
    /**
     * Each change swaps in a new immutable State by compare-and-set, so the flag and the count
     * always change together.
     */
    final AtomicReference<State> state = new AtomicReference<State>(INITIAL_STATE);
    /**
     * One shared start value (not unsubscribed, no children) is enough because State is never
     * changed in place.
     */
    static final State INITIAL_STATE = new State(false, 0);
    
    /**
     * Constructor wrapping the given underlying subscription.
     * 
     * @param s
     *            an unsubscribable
     */
    public RefCountSubscription(Subscription s) {
        if (s == null) throw new IllegalArgumentException("s");
        this.s = s;
    }

    /**
     * Returns a child Subscription that when unsubscribed does not actually unsubscribe until all children are unsubscribed.
     * 
     * @return a child Subscription.
     */
    public Subscription get() {

        // Retry until the compare-and-set succeeds against the snapshot just read.
        for(;;) {
            State state = this.state.get();
            // After the parent is unsubscribed, no child is counted, so the count can only fall
            // from then on.
            if (state.unsubscribed) {
                return Subscriptions.unsubscribed();
            }
            else if (this.state.compareAndSet(state, state.retain())) {
                return new ReleaseSubscription(this);
            }
        }
    }
    
    /**
     * The inherited int is a once-only flag: 0 means active and 1 means released.
     */
    static final class ReleaseSubscription extends AtomicInteger implements Subscription {
        final RefCountSubscription parent;
        public ReleaseSubscription(RefCountSubscription parent) {
            this.parent = parent;
        }
        @Override
        public void unsubscribe() {
            // Only the caller that moves the flag from 0 to 1 releases the parent, so repeated or
            // concurrent calls decrement the count only once.
            if (compareAndSet(0, 1)) {
                parent.release();
            }
        }
        @Override
        public boolean isUnsubscribed() {
            return get() != 0;
        }
    }
    
    @Override
    public boolean isUnsubscribed() {
        return state.get().unsubscribed;
    }

    /**
     * Unsubscribes this subscription which unsubscribes from the underlying subscription only when all dependents have been
     * unsubscribed.
     */
    @Override
    public void unsubscribe() {
        for (;;) {
            State oldState = state.get();
    
            if (oldState.unsubscribed) {
                return;
            }
    
            // on first unsubscribe we do NOT decrement and only set the flag
            // release() will decrement
            final State newState = oldState.markUnsubscribed();
            if (state.compareAndSet(oldState, newState)) {
    
                // if we have no dependents we proceed to unsubscribe
                unsubscribeSourceIfIdle(newState);
    
                return;
            } // else we lost the race and will spin to try again
        }
    }

    /**
     * The underlying subscription goes only when the flag is set and no child is left. For
     * example, with two children, the parent unsubscribe gives (true,2), then the releases give
     * (true,1) and then (true,0), which unsubscribes.
     */
    private void unsubscribeSourceIfIdle(final State state) {
        // if we have no more dependent subscriptions
        if (state.unsubscribed && state.count == 0) {
            s.unsubscribe();
        }
    }

    /**
     * A release while the flag is still clear only lowers the count and never touches the
     * underlying subscription.
     */
    void release() {
        for (;;) {
            State oldState = state.get();
    
            final State newState;
            // decrement dependent count
            newState = oldState.release();
    
            if (state.compareAndSet(oldState, newState)) {
                unsubscribeSourceIfIdle(newState);
    
                return;
            } // else we lost the race and will spin to try again
        }
    }

    static final class State {
        final boolean unsubscribed;
        final int count;
        State(boolean u, int c) {
            this.unsubscribed = u;
            this.count = c;
        }
        State retain() {
            return new State(unsubscribed, count + 1);
        }
        State release() {
            return new State(unsubscribed, count - 1);
        }
        State markUnsubscribed() {
            return new State(true, count);
        }
    }

}
