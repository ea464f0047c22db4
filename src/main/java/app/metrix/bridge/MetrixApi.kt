package app.metrix.bridge

import app.metrix.listeners.SessionIdListener
import app.metrix.listeners.SessionNumberListener
import app.metrix.model.RevenueCurrency
import ir.metrix.internal.MetrixThreads

open class MetrixApi {

    companion object {

        /**
         * Set custom user attributes
         *
         * @param userAttrs A map of the user attributes with attribute name as key.
         */
        @JvmStatic
        fun setUserAttributes(userAttrs: Map<String, String>) {
            MetrixThreads.runOnWorker(UserAttributesSetter(userAttrs))
        }

        /**
         * Tracks an event without revenue
         *
         * @param slug Slug of event
         * @param attributes Optional custom user defined attributes
         */
        @JvmStatic
        fun trackEvent(slug: String, attributes: Map<String, String>?) {
            MetrixThreads.runOnWorker(EventSender(slug, attributes))
        }

        /**
         * Tracks an event with revenue
         *
         * @param slug Slug of event
         * @param amount Amount of revenue
         * @param currency Currency code
         * @param transactionId Optional transaction id
         */
        @JvmStatic
        fun trackRevenue(slug: String, amount: Double?, currency: RevenueCurrency, transactionId: String?) {
            // amount must not be null, because !! throws NullPointerException before anything is
            // passed on.
            MetrixThreads.runOnWorker(RevenueSender(slug, amount!!, currency, transactionId))
        }

        /**
         * Sets the session number listener
         *
         * @param listener [SessionNumberListener] implementation
         */
        @JvmStatic
        fun setSessionListener(listener: SessionNumberListener?) {
            // A null listener is passed through as it is; the same holds for the other
            // set*Listener methods here.
            MetrixThreads.runOnWorker(SessionNumberListenerSetter(listener))
        }

        /**
         * Sets deeplink handler
         */
        @JvmStatic
        fun setDeeplinkHandler(listener: DeeplinkListener?) {
            MetrixThreads.runOnWorker(DeeplinkListenerSetter(listener))
        }

        /** Sets push token */
        @JvmStatic
        fun setPushToken(pushToken: String?) {
            MetrixThreads.runOnWorker {
                // Without a core component, the failure message goes to findComponent and
                // the token is dropped. A null pushToken is still passed to setToken.
                MetrixFacade.findComponent("Unable to set push token")
                    ?.pushTokenStore()
                    ?.setToken(pushToken)
            }
        }

        /**
         * Registers an attribution listener.
         *
         * @param referrerListener Listener to register.
         */
        @JvmStatic
        fun addReferrerCallback(referrerListener: AttributionChangeListener) {
            // Unlike the set* methods, the add* methods require a non-null listener.
            MetrixThreads.runOnWorker(AttributionListenerSetter(referrerListener))
        }

        /**
         * Registers a session id listener.
         *
         * @param sessionIdListener Listener to register.
         */
        @JvmStatic
        fun addSessionCallback(sessionIdListener: SessionIdListener) {
            MetrixThreads.runOnWorker(SessionIdListenerSetter(sessionIdListener))
        }

        /**
         * Sets the user id listener
         */
        @JvmStatic
        fun setUserIdListener(listener: UserIdListener?) {
            MetrixThreads.runOnWorker(UserIdListenerSetter(listener))
        }
    }
}
