package com.obdelia.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdelia.authentication.AuthenticationToken;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.Client;

/**
 * Does the reporting host's part: signs in at the login host of the region, creates a report
 * class, calls one method and prints the result, a row a line, as JSON.
 *
 * Usage: Example [--region ie|de] [--id CLIENT_ID] [--secret CLIENT_SECRET] CLASS[(ctor,args)] METHOD [ARG ...]
 * An argument @token is the bearer token, @crm the CRM token of Dynamics.getDynamicsToken(); any
 * other is converted by the parameter's type (enums by name, DateTime and Date from ISO text as
 * that instant in the JVM's zone, lists from commas, numbers, booleans, other classes from JSON).
 * The client id and secret may come from CLIENT_ID and CLIENT_SECRET in the environment.
 */
public class Example {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static void main(String[] args) throws Exception {
		String region = "ie";
		String id = System.getenv("CLIENT_ID");
		String secret = System.getenv("CLIENT_SECRET");
		List<String> rest = new ArrayList<>(Arrays.asList(args));
		while (!rest.isEmpty() && rest.get(0).startsWith("--")) {
			String option = rest.remove(0);
			String value = rest.remove(0);
			if (option.equals("--region")) region = value;
			else if (option.equals("--id")) id = value;
			else if (option.equals("--secret")) secret = value;
		}
		String[] signedIn = AuthenticationToken.getAccessTokenPurecloud(id, secret, "https://login.mypurecloud." + region + "/oauth/token");
		if (signedIn == null || !Client.authenticate(id, secret, "https://api.mypurecloud." + region)) {
			System.err.println("Sign-in failed");
			System.exit(1);
		}
		String target = rest.remove(0);
		String methodName = rest.remove(0);
		String className = target.contains("(") ? target.substring(0, target.indexOf('(')) : target;
		List<String> ctorArgs = target.contains("(") && target.indexOf('(') + 1 < target.lastIndexOf(')')
				? Arrays.asList(target.substring(target.indexOf('(') + 1, target.lastIndexOf(')')).split(","))
				: new ArrayList<>();
		Class<?> type = Class.forName(className);
		Object instance = null;
		for (Constructor<?> c : type.getConstructors()) {
			if (c.getParameterCount() == ctorArgs.size()) {
				instance = c.newInstance(convertAll(c, ctorArgs, signedIn[0]));
				break;
			}
		}
		for (Method m : type.getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterCount() == rest.size()) {
				try {
					print(m.invoke(instance, convertAll(m, rest, signedIn[0])));
				} catch (InvocationTargetException e) {
					System.err.println("Error: " + e.getCause());
					System.exit(2);
				}
				return;
			}
		}
		System.err.println("No method " + methodName + " with " + rest.size() + " arguments in " + className);
		System.exit(1);
	}

	private static Object[] convertAll(Executable e, List<String> values, String token) {
		Object[] converted = new Object[values.size()];
		for (int i = 0; i < converted.length; i++) {
			converted[i] = convert(e.getParameterTypes()[i], e.getGenericParameterTypes()[i], values.get(i), token);
		}
		return converted;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convert(Class<?> type, Type generic, String value, String token) {
		if (value.equals("@token")) return token;
		if (value.equals("@crm")) return Dynamics.getDynamicsToken();
		if (value.equals("null")) return null;
		if (type == String.class) return value;
		if (type == int.class || type == Integer.class) return Integer.valueOf(value);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
		if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, value);
		if (type == DateTime.class) return DateTime.parse(value).withZone(DateTimeZone.getDefault());
		if (type == Date.class) return DateTime.parse(value).toDate();
		if (type == List.class) return new ArrayList<>(Arrays.asList(value.split(",")));
		if (type == String[].class) return value.split(",");
		return GSON.fromJson(value, generic);
	}

	private static void print(Object result) {
		if (result instanceof Collection) {
			for (Object row : (Collection<?>) result) System.out.println(GSON.toJson(row));
		} else if (result instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet()) System.out.println(e.getKey() + " " + GSON.toJson(e.getValue()));
		} else if (result instanceof Object[]) {
			for (Object row : (Object[]) result) System.out.println(GSON.toJson(row));
		} else {
			System.out.println(GSON.toJson(result));
		}
	}
}
