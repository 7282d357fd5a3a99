package com.veltevio.spirit.module.common;

import com.proto.model.OcrLibProto;
import com.protocol.message.TaskProto;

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
        public TaskProto.TaskInfo version;
    }

    public static class ControlBuilder {
        private OcrLibProto.OcrLib control;

        public OcrLibProto.OcrLib getControl() {
            return control;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public ControlBuilder setControl(OcrLibProto.OcrLib control) {
            this.control = control;
            return this;
        }
    }
}
