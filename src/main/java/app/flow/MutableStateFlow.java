/*
 * Flow that also collects values and exposes a readable, settable current value.
 */
package app.flow;

public interface MutableStateFlow<T> extends Flow, FlowCollector {
   T getValue();

   void setValue(T value);
}
