/*
 * Report kinds for submitGameData as fixed ints: CREATE 1, LOGIN 2, LEVELUP 3. The tests show that
 * any other value sends nothing.
 */
package com.norretia.juhesdk.middle.common;

public class Constants {

    /**
     * 数据上报类型, the type a game passes to JuheSDK.submitGameData.
     */
    public enum SUBMIT_TYPE {
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);

        private final int value;

        SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
