/*
 * Stand-in for jQuery (no copy of the library ships with the app): the page shell loads
 * js/jquery.js before js/app.js, and app.js uses plain DOM calls. Only a minimal $ is given here:
 * $(fn) runs fn when the document is ready, $(selector) returns the matching elements as an array.
 */
(function (window, document) {
    function $(arg) {
        if (typeof arg === 'function') {
            if (document.readyState !== 'loading') {
                arg();
            } else {
                document.addEventListener('DOMContentLoaded', arg);
            }
            return null;
        }
        return Array.prototype.slice.call(document.querySelectorAll(arg));
    }
    window.jQuery = window.$ = $;
})(window, document);
