// Stand-in for a Flutter plugin's wrapper of a method call's Result (outside code; TaskRunner kind 1 replies through it).
package M3;

import io.flutter.plugin.common.MethodChannel;

public final class i_2 {
    public final MethodChannel.Result result;

    public i_2(MethodChannel.Result result) {
        this.result = result;
    }
}
