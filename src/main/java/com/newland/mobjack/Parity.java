/*
 * Serial parity modes: None, Odd and Even print as N, O and E, while Mark and Space print their
 * own names.
 */
package com.newland.mobjack;

public enum Parity{
    None {
        @Override
        public String toString() {
            return "N";
        }
    },
    Odd {
        @Override
        public String toString() {
            return "O";
        }
    },
    Even {
        @Override
        public String toString() {
            return "E";
        }
    },
    Mark, Space;




}
