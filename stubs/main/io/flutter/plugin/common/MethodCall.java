// Stand-in for Flutter's method call: the method name and its arguments.
package io.flutter.plugin.common;

public class MethodCall {
    public final String method;
    final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object arguments() {
        return arguments;
    }
}
