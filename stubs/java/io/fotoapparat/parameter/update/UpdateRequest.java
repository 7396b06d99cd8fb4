/* Stand-in for Fotoapparat 1.x's UpdateRequest (see io.fotoapparat.Fotoapparat): new parameters for a running camera. */
package io.fotoapparat.parameter.update;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.selector.SelectorFunction;

public class UpdateRequest {

    public final SelectorFunction<Flash> flash;

    private UpdateRequest(Builder builder) {
        this.flash = builder.flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private SelectorFunction<Flash> flash;

        public Builder flash(SelectorFunction<Flash> selector) {
            this.flash = selector;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(this);
        }
    }
}
