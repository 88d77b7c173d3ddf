/*
 * Article page script. It fills #page_content with the post HTML the app hands out through the
 * "app" interface (WebPageView.JavaScriptInterface), reports clicks back to it, and offers the
 * functions the app calls with "javascript:name(args)".
 */
(function (window, document) {
    var app = window.app;

    function each(selector, fn) {
        var list = document.querySelectorAll(selector);
        for (var i = 0; i < list.length; i++) {
            fn(list[i]);
        }
    }

    // The author id is taken from the footer's doubandaily://author/<id> link.
    function authorIdNear(el) {
        var box = el.parentNode;
        while (box && box.querySelector) {
            var link = box.querySelector('a[href^="doubandaily://author/"]');
            if (link) {
                return link.getAttribute('href').substring('doubandaily://author/'.length);
            }
            box = box.parentNode;
        }
        return '';
    }

    window.setImage = function (id) {
        var img = document.getElementById(id);
        if (!img) {
            return;
        }
        var path = img.getAttribute('data-cache') || img.getAttribute('data-src');
        if (path) {
            img.src = path.charAt(0) === '/' ? 'file://' + path : path;
        }
    };

    window.setAuthorMark = function () {
        each('.author-name', function (el) {
            if (!el.querySelector('img.author-mark')) {
                var mark = document.createElement('img');
                mark.className = 'author-mark';
                mark.src = 'file:///android_asset/img/ic_author_mark.png';
                el.appendChild(mark);
            }
        });
    };

    window.setFollowed = function (followed) {
        each('.author-follow', function (el) { el.style.display = followed ? 'none' : ''; });
        each('.author-unfollow', function (el) { el.style.display = followed ? '' : 'none'; });
    };

    window.hideFollowBtn = function () {
        each('.author-follow, .author-unfollow', function (el) { el.style.display = 'none'; });
    };

    window.setCssById = function (id, name, value) {
        var el = document.getElementById(id);
        if (el) {
            el.style[name] = value;
        }
    };

    window.setTextSize = function (size) {
        if (size) {
            document.body.style.fontSize = /^[0-9.]+$/.test(size) ? size + 'px' : size;
        }
    };

    window.setTextColor = function (color) {
        if (color) {
            document.body.style.color = color;
        }
    };

    window.setFontFace = function (face) {
        if (face) {
            document.body.style.fontFamily = face;
        }
    };

    function init() {
        if (!app) {
            return;
        }
        document.getElementById('page_content').innerHTML = app.getContent() || '';
        window.setTextSize(app.getTextSize());
        window.setTextColor(app.getTextColor());
        window.setFontFace(app.getFontFace());
        window.setFollowed(app.isAuthorFollowed());
        each('img[data-src]', function (img) {
            img.addEventListener('click', function () {
                app.onImageClicked(img.id);
            });
        });
        each('.author-follow', function (el) {
            el.addEventListener('click', function () {
                app.onFollowClicked(authorIdNear(el));
            });
        });
        app.onWebReady();
    }

    init();
})(window, document);
