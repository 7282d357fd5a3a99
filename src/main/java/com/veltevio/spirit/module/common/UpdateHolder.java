/*
 * Groups small mutable holder types, each carrying a long, an int, a task info, an OCR library, or
 * nothing at all.
 */
package com.veltevio.spirit.module.common;

import com.proto.model.OcrLibProto;
import com.protocol.message.TaskProto;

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

    public static class OcrLibHolder {
        private OcrLibProto.OcrLib ocrLib;

        public OcrLibProto.OcrLib getOcrLib() {
            return ocrLib;
        }

        /**
         * Returns this so the setter can be chained directly after construction.
         */
        public OcrLibHolder setOcrLib(OcrLibProto.OcrLib ocrLib) {
            this.ocrLib = ocrLib;
            return this;
        }
    }
}
