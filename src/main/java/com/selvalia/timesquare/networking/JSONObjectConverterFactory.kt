/*
 * Lets Retrofit convert bodies to and from org.json.JSONObject. It returns null for any other
 * type, so Retrofit moves on to its other converters. A response is read whole as a string and
 * parsed, and a request is serialised with toString as UTF-8 JSON.
 */
package com.selvalia.timesquare.networking

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads and writes org.json.JSONObject bodies.
 */
class JSONObjectConverterFactory : Converter.Factory() {

	override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
		if (type != JSONObject::class.java) return null
		// use closes the body even when parsing throws, and a parse error then reaches the
		// callback's onFailure.
		return Converter<ResponseBody, JSONObject> { body -> body.use { JSONObject(it.string()) } }
	}

	override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
		if (type != JSONObject::class.java) return null
		return Converter<JSONObject, RequestBody> { RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), it.toString()) }
	}
}
