// Stand-in for Flutter's method call: a is the method name, b() the arguments.
package t4;

public class j_2 {
    public final String a;
    final Object arguments;

    public j_2(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object b() {
        return arguments;
    }
}
