package com.veltevio.spirit.module.common;

import com.proto.model.CommonProto;
import com.proto.model.ScriptProto;

/**
 * Plain mutable containers with public fields that default to 0 or null. There is no
 * synchronization.
 */
public class UpdateHolder {

    public static class EmptyHolder {

    }

    public static class LongHolder {
        public long value;
    }

    public static class IntHolder {
        public int value;
    }

    public static class VersionHolder {
        public CommonProto.VersionData version;
    }

    public static class ControlBuilder {
        private ScriptProto.ScriptControl control;

        public ScriptProto.ScriptControl getControl() {
            return control;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public ControlBuilder setControl(ScriptProto.ScriptControl control) {
            this.control = control;
            return this;
        }
    }
}
