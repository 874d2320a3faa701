// Stands in for the platform's JSON object: org.json's.
package com.torneno.jsonrpc;

public class JSONObject extends org.json.JSONObject {
}
