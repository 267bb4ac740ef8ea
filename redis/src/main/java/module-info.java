/**
 * Declares the Redis adapter module and exports its core, scan and stream packages.
 */
open module nstream.adapter.redis {

    requires transitive redis.clients.jedis;
    requires transitive nstream.adapter.common;

    exports nstream.adapter.redis;
    exports nstream.adapter.redis.scan;
    exports nstream.adapter.redis.stream;
}
