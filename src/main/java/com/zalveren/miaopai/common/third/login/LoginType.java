/*
 * Lists the supported login methods. Each constant overrides getValue to return a fixed code from
 * 1 to 5 in declaration order, so QQ gives 1 while its ordinal is 0.
 */
package com.zalveren.miaopai.common.third.login;

public enum LoginType {
    QQ {
        public int getValue() {
            return 1;
        }
    },

    WX {
        public int getValue() {
            return 2;
        }
    },

    WB {
        public int getValue() {
            return 3;
        }
    },

    PHONE {
        public int getValue() {
            return 4;
        }
    },
    DRAGON {
        @Override
        public int getValue() {
            return 5;
        }
    };

    public abstract int getValue();
}
