package com.zenratra.keosklib.payment;

public class Constants {
    /**
     * Request code for the purchase activity result; it must not clash with other request codes
     * used by the same activity.
     */
    public static final int PURCHASE_INTENT_REQUEST_CODE = 3001;
    /**
     * Marker value used in place of a magazine id that could not be found.
     */
    public static final String MAGAZINE_ID_NOT_FOUND = "MAGAZINE_ID_NOT_FOUND";

    /**
     * ALL_FREE is the only provider that hasPaymentProvider() treats as having no payments.
     */
    public enum PaymentProvider {
        NONE, ALL_FREE, GOOGLE
    }

    /**
     * Enum that describes the actions that need to be send to the payment service
     */
    public enum PaymentServiceActions {
        /**
         * Action strings sent to the payment service; the service must match these exact values.
         */
        SYNCHRONIZE_PURCHASES("com.zenratra.payment.action.SYNCHRONIZE_PURCHASES"),
        GET_PRODUCT_INFO("com.zenratra.payment.action.GET_PRODUCT_INFO"),
        START_PURCHASE("com.zenratra.payment.action.START_PURCHASE"),
        HANDLE_PURCHASE_INTENT_RESULT("com.zenratra.payment.action.HANDLE_PURCHASE_INTENT_RESULT"),
        START_RESTORE("com.zenratra.payment.action.START_RESTORE");

        private final String mAction;

        private PaymentServiceActions(final String action) {
            mAction = action;
        }

        public String getActionString() {
            return mAction;
        }
    }

    /**
     * Enum that describes the extras for the intents sent to the payment service
     */
    public enum PaymentServiceExtras {
        /**
         * Extra keys are compared as plain strings, so PRODUCT_ID and MAGAZINE_ID here share their
         * values with the same names in PurchaseFinishedExtras.
         */
        PRODUCT_ID("PRODUCT_ID"),
        PURCHASE_TYPE("PURCHASE_TYPE"),
        MAGAZINE_ID("MAGAZINE_ID"),
        EXTERNAL_MAGAZINE_ID("EXTERNAL_MAGAZINE_ID"),
        MAGAZINE_TITLE("MAGAZINE_TITLE"),
        OWNER_ID("OWNER_ID"),
        SUBSCRIPTION_ID("SUBSCRIPTION_ID"),
        PURCHASE_INTENT_RESULT_REQUEST_CODE("PURCHASE_INTENT_RESULT_REQUEST_CODE"),
        PURCHASE_INTENT_RESULT_CODE("PURCHASE_INTENT_RESULT_CODE"),
        PURCHASE_INTENT_RESULT_DATA("PURCHASE_INTENT_RESULT_DATA");

        private final String mExtra;

        private PaymentServiceExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the actions that can be received from the payment service
     */
    public enum PaymentResponseActions {
        /**
         * Response action strings are matched by the receivers; changing one breaks delivery of
         * that response.
         */
        SYNCHRONIZE_PURCHASES_STARTED("com.zenratra.payment.response.SYNCHRONIZATION_STARTED"),
        SYNCHRONIZE_PURCHASES_FINISHED("com.zenratra.payment.response.SYNCHRONIZATION_FINISHED"),
        /**
         * The enum name and its action string differ here and for SYNCHRONIZE_PURCHASES_*; the
         * string is what counts on the wire.
         */
        PRODUCT_INFOS_RETRIEVED("com.zenratra.payment.response.PRODUCT_INFO"),
        PURCHASE_INTENT_RECEIVED("com.zenratra.payment.response.PURCHASE_INTENT_RECEIVED"),
        PURCHASE_FINISHED("com.zenratra.payment.response.PURCHASE_FINISHED"),
        RESTORE_STARTED("com.zenratra.payment.response.RESTORE_STARTED"),
        RESTORE_FINISHED("com.zenratra.payment.response.RESTORE_FINISHED"),
        PAYMENT_SYSTEM_USER_ID_RECEIVED("com.zenratra.payment.response.PAYMENT_SYSTEM_USER_ID_RECEIVED");

        private final String mAction;

        private PaymentResponseActions(final String action) {
            mAction = action;
        }

        public String getActionString() {
            return mAction;
        }
    }

    /**
     * Enum that describes the extras for the products queried from the payment service
     */
    public enum ProductInfoExtras {
        /**
         * FAILED_WITH_ERROR_MESSAGE carries the same key in several enums, so one reader can look
         * it up regardless of which response arrived.
         */
        PRODUCT_INFO_RESULTS_ARRAYLIST("PRODUCT_INFO_RESULTS_ARRAYLIST"),
        INVALID_PRODUCTS_SET("INVALID_PRODUCTS_SET"),
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

        private final String mExtra;

        private ProductInfoExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a purchase intent received from the payment service
     */
    public enum PurchaseIntentReceivedExtras {
        /**
         * The request code travels with the pending intent so the result can be routed back
         * through handlePurchaseIntentResult.
         */
        PURCHASE_INTENT("PURCHASE_INTENT"),
        REQUEST_CODE("REQUEST_CODE");

        private final String mExtra;

        private PurchaseIntentReceivedExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a finished purchase from the payment service
     */
    public enum PurchaseFinishedExtras {
        PRODUCT_ID("PRODUCT_ID"),
        MAGAZINE_ID("MAGAZINE_ID"),
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE"),
        PURCHASE_CANCELLED("PURCHASE_CANCELLED"),
        ALREADY_BOUGHT("ALREADY_BOUGHT");

        private final String mExtra;

        private PurchaseFinishedExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a finished restore process from the
     * payment service
     */
    public enum RestoreFinishedExtras {
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE"),
        HAS_PURCHASES("HAS_PURCHASES");

        private final String mExtra;

        private RestoreFinishedExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a finished billing support check from the
     * payment system
     */
    public enum BillingSupportedExtras {
        SUPPORTED_BOOLEAN("SUPPORTED_BOOLEAN"),
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

        private final String mExtra;

        private BillingSupportedExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a finished synchronize purchase process
     * from the payment system
     */
    public enum SynchronizePurchasesExtras {
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

        private final String mExtra;

        private SynchronizePurchasesExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the extras for a received payment system user ID
     */
    public enum PaymentSystemUserIDExtras {
        PAYMENT_SYSTEM_USER_ID("PAYMENT_SYSTEM_USER_ID"),
        FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

        private final String mExtra;

        private PaymentSystemUserIDExtras(final String extra) {
            mExtra = extra;
        }

        public String getExtraString() {
            return mExtra;
        }
    }

    /**
     * Enum that describes the type of purchase
     */
    public static enum PurchaseType {
        /**
         * Passed to startPurchase but not forwarded to the billing client there.
         */
        SINGLE_ISSUE,
        SUBSCRIPTION
    }

}
