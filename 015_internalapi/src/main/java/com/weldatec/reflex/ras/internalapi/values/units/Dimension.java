/*
 * Names the physical kind of a unit and decides which kinds may be combined, each constant
 * overriding isCompatible with its own rule. DIMENSIONLESS accepts every dimension, LENGTH and
 * MASS accept themselves or DIMENSIONLESS, and CURRENCY accepts only DIMENSIONLESS.
 */
package com.weldatec.reflex.ras.internalapi.values.units;

public enum Dimension {

    DIMENSIONLESS {
        @Override
        public boolean isCompatible(Dimension other) {
            return true;
        }
    },

    LENGTH {
        @Override
        public boolean isCompatible(Dimension other) {
            return LENGTH.equals(other) || DIMENSIONLESS.equals(other);
        }
    },

    MASS {
        @Override
        public boolean isCompatible(Dimension other) {
            return MASS.equals(other) || DIMENSIONLESS.equals(other);
        }
    },

    CURRENCY {
        @Override
        public boolean isCompatible(Dimension other) {
            // CURRENCY rejects itself because two different currencies share this dimension;
            // Unit.isCompatible accepts equal currency units before this check is reached.
            return DIMENSIONLESS.equals(other);
        }
    };

    public abstract boolean isCompatible(Dimension other);

}
