package cn.a.a;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the safe JS-bridge's chrome client, under the short name the code uses (the
 * library is not served here). It gives the page a script object named injectedName whose
 * functions are the public static methods of the scope class; a call reaches Java as a prompt
 * carrying {"method": name, "args": [...]}, runs the method with the arguments converted to its
 * parameter types (String, int, long, double, boolean) and answers the prompt with its result.
 */
public class a_2 extends WebChromeClient {
    private final String injectedName;
    private final Class<?> scope;
    private boolean injected;

    public a_2(String injectedName, Class<?> scope) {
        this.injectedName = injectedName;
        this.scope = scope;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            injected = true;
            view.loadUrl("javascript:" + script());
        }
        super.onProgressChanged(view, newProgress);
    }

    private String script() {
        StringBuilder js = new StringBuilder("(function(){var o={};");
        for (Method m : scope.getMethods()) {
            if (Modifier.isStatic(m.getModifiers())) {
                js.append("o['").append(m.getName()).append("']=function(){return prompt(JSON.stringify({method:'")
                        .append(m.getName()).append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        return js.append("window['").append(injectedName).append("']=o;})()").toString();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (Exception e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        String name = call.optString("method");
        JSONArray args = call.optJSONArray("args");
        int count = args == null ? 0 : args.length();
        for (Method m : scope.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(name) && m.getParameterTypes().length == count) {
                try {
                    Class<?>[] types = m.getParameterTypes();
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = convert(args.get(i), types[i]);
                    }
                    Object ret = m.invoke(null, values);
                    result.confirm(ret == null ? "" : String.valueOf(ret));
                } catch (Exception e) {
                    result.confirm("");
                }
                return true;
            }
        }
        result.confirm("");
        return true;
    }

    private static Object convert(Object value, Class<?> type) {
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }
}
