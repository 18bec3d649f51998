/*
 * Buffers everything a servlet writes so that error responses can be sent without a body. doFilter
 * wraps each HTTP response in MaskErrorResponseWrapper and runs the chain against it. The
 * wrapper's writer and output stream both fill one in-memory byte buffer. Afterwards doFilter
 * either copies that buffer to the real response or, when body masking is on and the status is 400
 * or higher, drops it and sends an empty body. The wrapper can also turn sendError into a plain
 * status change, and init must run before doFilter because it reads both switches once from the
 * Spring environment or the filter init parameters.
 */
package com.weldatec.reflex.common.web.filter;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class MaskErrorFilter implements Filter {
	private final static Logger LOG = LoggerFactory.getLogger(MaskErrorFilter.class);

	public final static String REFLEXCOMMONS_WEB_MASKSENDERROR_ENABLED = "com.weldatec.reflex.masksenderror.enabled";
	public final static String REFLEXCOMMONS_WEB_MASKRESPONSEBODY_ENABLED = "com.weldatec.reflex.maskresponsebody.enabled";

	/**
	 * Both flags default to true and stay true when neither source defines the key; init
	 * overwrites them once and doFilter only reads them.
	 */
	private boolean maskingResponseBodyEnabled = true;
	private boolean maskingSendErrorEnabled = true;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// getRequiredWebApplicationContext throws IllegalStateException when no root web
		// application context is registered, so the filter fails to start instead of running
		// unconfigured.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig
				.getServletContext());

		maskingResponseBodyEnabled = fromEnvironmentOrInitParam(REFLEXCOMMONS_WEB_MASKRESPONSEBODY_ENABLED,
				filterConfig, wac.getEnvironment()).or(true);
		maskingSendErrorEnabled = fromEnvironmentOrInitParam(REFLEXCOMMONS_WEB_MASKSENDERROR_ENABLED, filterConfig,
				wac.getEnvironment()).or(true);

		LOG.info("Configured {}: {} and {}: {}", REFLEXCOMMONS_WEB_MASKRESPONSEBODY_ENABLED,
				maskingResponseBodyEnabled, REFLEXCOMMONS_WEB_MASKSENDERROR_ENABLED, maskingSendErrorEnabled);
	}

	private Optional<Boolean> fromEnvironmentOrInitParam(String key, FilterConfig filterConfig, Environment env) {
		// An environment property wins over an init parameter, and only a key missing from both
		// yields an absent result. Init parameters go through Boolean.parseBoolean, so "TRUE"
		// gives true, while "yes" gives false rather than the default.
		return Optional.fromNullable(env.getProperty(key, Boolean.class))
				.or(Optional.fromNullable(filterConfig.getInitParameter(key)).transform(new Function<String, Boolean>() {
					@Override
					public Boolean apply(String input) {
						return Boolean.parseBoolean(input);
					}
				}));
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
		ServletException {
		// Non-HTTP responses skip wrapping and pass through unchanged.
		if (response instanceof HttpServletResponse) {
			MaskErrorResponseWrapper wrapped = new MaskErrorResponseWrapper((HttpServletResponse) response,
					maskingSendErrorEnabled);

			try {
				chain.doFilter(request, wrapped);

				// Example with both switches on: a handler calls sendError(404, "Not found"), the
				// wrapper sets 404 and buffers the text, and this branch discards it, so the
				// client gets 404 with Content-Length 0. With body masking off,
				// writeBufferedResponse copies the same text out.
				if (maskingResponseBodyEnabled) {
					// getStatus is not overridden, so it reads the real response, which receives
					// every status the wrapper sets.
					int status = wrapped.getStatus();

					if (status >= 400) {
						LOG.info("Clearing response body because of HTTP {}", status);
						// Flushing the wrapper only moves pending writer characters into the
						// buffer and marks it committed; the buffered bytes are never copied, so
						// the real response goes out empty.
						wrapped.flushBuffer();
						response.setContentLength(0);
						response.flushBuffer();
					} else {
						wrapped.writeBufferedResponse();
					}
				} else {
					wrapped.writeBufferedResponse();
				}
			} catch (Exception e) {
				// Any exception from the chain or from copying the buffer is logged and turned
				// into status 500. Nothing buffered is copied on this path, and the exception does
				// not propagate.
				LOG.warn("Unhandeled exception caught: {}", e.getMessage(), e);

				((HttpServletResponse) response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
	}

	/**
	 * Holds the body in memory until the filter decides what to do with it. Its committed flag is
	 * separate from the real response and is set only by flushBuffer, after which reset and
	 * resetBuffer throw.
	 */
	public static final class MaskErrorResponseWrapper extends HttpServletResponseWrapper {
		/**
		 * Created lazily on the first getOutputStream call; every write goes straight into
		 * streamBuffer.
		 */
		private ServletOutputStream outputStream = null;
		private ByteArrayOutputStream streamBuffer = null;
		/**
		 * Wraps streamBuffer with an encoder, so text may sit here until flushed; anything reading
		 * streamBuffer must flush this writer first.
		 */
		private PrintWriter writerBuffer = null;
		private boolean committed = false;
		private final boolean maskingSendErrorEnabled;

		public MaskErrorResponseWrapper(HttpServletResponse response, boolean maskingSendErrorEnabled) {
			super(response);
			this.maskingSendErrorEnabled = maskingSendErrorEnabled;
		}

		/**
		 * The writer is flushed first so its encoded text is in streamBuffer, then the bytes are
		 * written and the real response is flushed. The filter calls this once, after the chain.
		 */
		public void writeBufferedResponse() throws IOException {
			if (writerBuffer != null) {
				writerBuffer.flush();
			}

			if (streamBuffer != null) {
				(super.getOutputStream()).write(streamBuffer.toByteArray());
			}

			super.flushBuffer();
		}

		@Override
		public void sendError(int sc, String msg) throws IOException {
			// With masking on, the status is set without the container's error handling, and the
			// message becomes buffered body text followed by a line separator, which the filter
			// may later discard.
			if (maskingSendErrorEnabled) {
				LOG.info("masking error: {} with message: {}", sc, msg);
				super.setStatus(sc);
				getWriter().println(msg);
				getWriter().flush();
			} else {
				super.sendError(sc, msg);
			}
		}

		@Override
		public void sendError(int sc) throws IOException {
			// Only the status changes here; no body is written.
			if (maskingSendErrorEnabled) {
				LOG.info("masking error: {}", sc);
				super.setStatus(sc);
			} else {
				super.sendError(sc);
			}
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			LOG.debug("getOutputStream() called");

			if (streamBuffer == null) {
				streamBuffer = new ByteArrayOutputStream();
			}

			if (outputStream == null) {
				// Always ready, because a write cannot block; it only grows the byte array.
				outputStream = new ServletOutputStream() {
					@Override
					public void write(int b) throws IOException {
						streamBuffer.write(b);
					}

					@Override
					public void setWriteListener(WriteListener writeListener) {
						try {
							// Non-blocking callers are told at once that they may write; an
							// IOException from that callback goes to onError.
							writeListener.onWritePossible();
						} catch (IOException e) {
							writeListener.onError(e);
						}
					}

					@Override
					public boolean isReady() {
						return true;
					}
				};
			}

			return outputStream;
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			LOG.debug("getWriter() called");
			// The encoding is taken when the writer is first created, and later changes do not
			// affect it. The writer and the output stream may both be used, and both write to
			// streamBuffer.
			if (writerBuffer == null) {
				if (streamBuffer == null) {
					streamBuffer = new ByteArrayOutputStream();
				}

				// This PrintWriter uses the response's character encoding.
				writerBuffer = new PrintWriter(new OutputStreamWriter(streamBuffer, getCharacterEncoding()));
			}

			return writerBuffer;
		}

		@Override
		public void setBufferSize(int size) {
			LOG.debug("setBufferSize({}) called", size);
			// Only presizes a buffer that does not exist yet; once writing has started the call is
			// ignored, and the size never reaches the real response.
			if (streamBuffer == null) {
				streamBuffer = new ByteArrayOutputStream(size);
			}
		}

		@Override
		public int getBufferSize() {
			LOG.debug("getBufferSize() called");
			// Reports bytes buffered so far, or 0 before a stream or writer has been requested.
			if (streamBuffer == null) {
				return 0;
			}

			return streamBuffer.size();
		}

		@Override
		public void flushBuffer() throws IOException {
			LOG.debug("flushBuffer() called");
			// Nothing reaches the client here; the flag only blocks later reset calls.
			committed = true;
			if (writerBuffer != null) {
				writerBuffer.flush();
			} else if (streamBuffer != null) {
				streamBuffer.flush();
			}
		}

		@Override
		public boolean isCommitted() {
			LOG.debug("isCommitted() called");
			// Reports only this wrapper's flag, not the state of the real response.
			return committed;
		}

		@Override
		public void reset() {
			LOG.debug("reset() called");
			if (committed)
				throw new IllegalArgumentException("Response was already committed!");

			if (streamBuffer != null) {
				// Drops buffered bytes; super.reset then clears status and headers on the real
				// response.
				streamBuffer.reset();
			}

			super.reset();
		}

		@Override
		public void resetBuffer() {
			LOG.debug("resetBuffer() called");

			if (committed)
				throw new IllegalArgumentException("Response was already committed!");

			if (streamBuffer != null) {
				// Drops buffered bytes; super.resetBuffer also clears whatever the real response
				// has buffered.
				streamBuffer.reset();
			}

			super.resetBuffer();
		}
	}
}
